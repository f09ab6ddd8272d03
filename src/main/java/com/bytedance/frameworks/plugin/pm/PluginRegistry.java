/*
 * Keeps PluginState records in a concurrent map keyed by packageName. addPlugin keeps the first
 * record registered for a name, updatePlugin merges into an existing record through mergeFrom or
 * adds it if absent, and putPlugin replaces outright. Queries iterate over a copied list of
 * values, so they see the map as it was when the copy was taken.
 */
package com.bytedance.frameworks.plugin.pm;

import android.text.TextUtils;

import com.bytedance.frameworks.plugin.model.PluginState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginRegistry {
    private ConcurrentHashMap<String, PluginState> plugins = new ConcurrentHashMap<String, PluginState>();

    /**
     * 加入列表
     * @param install     要加入的插件
     */
    public void addPlugin(PluginState install) {
        if (install != null && !TextUtils.isEmpty(install.packageName)) {
        	// putIfAbsent keeps the earlier record; a second PluginState with the same packageName
        	// is dropped, not merged.
        	plugins.putIfAbsent(install.packageName, install);
        }
    }

    /**
     * 加入列表
     * @param installs    要加入的多个插件
     */
    public void addPlugins(Collection<PluginState> installs) {
        if (installs != null && !installs.isEmpty()) {

            for (PluginState install : installs) {
                addPlugin(install);
            }

        }
    }

    /**
     * 更新列表
     * @param installations 要更新的多个插件
     */
    public void updatePlugins(Collection<PluginState> installations) {
        if (installations == null || installations.isEmpty()) {
            return;
        }
        for (PluginState installation : installations) {
            updatePlugin(installation);
        }
    }

    public void updatePlugin(PluginState installation) {
        if (installation == null || TextUtils.isEmpty(installation.packageName)) {
            return;
        }

        PluginState oldInstallation = plugins.get(installation.packageName);
        if (oldInstallation != null) {
            // The record already in the map is changed in place, so holders of that object see the
            // merged values.
            oldInstallation.mergeFrom(installation);

        } else {
            addPlugin(installation);
        }

    }

    /**
     * 直接放入列表,不检查
     * @param installation 要放入的 package
     */
    public void putPlugin(PluginState installation) {
        if (installation == null || TextUtils.isEmpty(installation.packageName)) {
            return;

        }

        // Unlike addPlugin, this overwrites any record already stored for the package.
        plugins.put(installation.packageName, installation);

    }

    /**
     * 移除
     * @param packageName 要移除的 包名
     */
    public void removePlugin(String packageName) {
        plugins.remove(packageName);
    }

    public PluginState getPlugin(String packageName){
    	return plugins.get(packageName);
    }

    public void clear() {
        plugins.clear();
    }

    /**
     * 列表是否为空
     * @return TRUE      空
     */
    public boolean isEmpty() {
        return plugins.isEmpty();
    }

    public Iterator<PluginState> snapshotIterator() {
        // Copying the values means later additions or removals do not affect an iterator already
        // handed out.
        return new ArrayList<PluginState>(plugins.values()).iterator();
    }
    
    public List<PluginState> getPluginsByType(int pluginType){
    	List<PluginState> states = new ArrayList<PluginState>();
    	
    	Iterator<PluginState> iterator = snapshotIterator();
    	while(iterator != null && iterator.hasNext()){
    		PluginState state = iterator.next();
    		// A state matches if it shares any bit with pluginType and agrees on bit 4: priority 5
    		// matches pluginType 5 but not pluginType 1, since 5&4 is 4 while 1&4 is 0.
    		if(state != null && (state.priority & pluginType) != 0 && (state.priority & 4) == (pluginType & 4)){
    			states.add(state);
    		}
    	}
    	
    	return states;
    }

	public PluginState getMainPlugin() {
		if(plugins == null || plugins.isEmpty())
			return null;
		
		Iterator<PluginState> iterator = snapshotIterator();
		while(iterator != null && iterator.hasNext()){
			PluginState state = iterator.next();
			// ConcurrentHashMap gives no iteration order, so if several states have forceInstall
			// set, which one is returned is not fixed.
			if(state.forceInstall)
				return state;
		}
		
		return null;
	}
}
