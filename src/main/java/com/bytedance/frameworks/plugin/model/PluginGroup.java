/*
 * Holds the candidate versions that share one plugin name and picks the first one whose dependency
 * check ends MATCHED. PluginLoader.groupByPackage builds these groups with the newest version
 * first, so list order decides which candidate wins.
 */
package com.bytedance.frameworks.plugin.model;

import com.bytedance.frameworks.plugin.model.PluginState.CheckResult;

import java.util.ArrayList;
import java.util.List;

public class PluginGroup {
    public List<PluginState> plugins;

    public interface FileDeleteListener{
        void onFileDelete(String sourcePath);
    }


    public PluginState selectPlugin(List<PluginState> hostAttributes,
                                    List<PluginGroup> groups, PluginState previous,FileDeleteListener listener) {
        PluginState plugin = null;
        for (PluginState state : plugins) {
            if(plugin == null){// 选中第一个
                // Candidates that fail before a match is found stay on disk. Only the entries
                // after the chosen one are passed to the listener.
                PluginLoader.getInstance().checkDependencies(state, hostAttributes, groups, previous,
                        new ArrayList<PluginState>(1), new ArrayList<DependencyGraph>(1));
                if (state.checkResult == CheckResult.MATCHED) {
                    plugin = state;
                }
            }else {
                if(listener!=null){
                    listener.onFileDelete(state.sourcePath);
                }
            }
        }
        return plugin;
    }
}
