/*
 * Declares the plugin package-manager operations: resolving and querying intents against
 * activities, services, receivers and providers, looking up component, application and package
 * info, and tracking plugin packages (presence, loading, running state, removal and records).
 * PluginPackageManagerHelper calls the same-named methods on the object returned by
 * PluginPackageManagerNative.getService() and wraps each call with its own failure fallback.
 */
package com.bytedance.frameworks.plugin.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.bytedance.frameworks.plugin.model.PluginInfo;

import java.util.List;

public interface PluginPackageManagerApi {
	
	/**
	 * resolvedType travels apart from the intent; PluginPackageManagerHelper computes it with
	 * Intent.resolveTypeIfNeeded before every resolve or query call.
	 */
	public ResolveInfo resolveActivity(Intent intent, String resolvedType,
            int flags);
	
	public ResolveInfo resolveService(Intent intent, String resolvedType,
            int flags);

	public ProviderInfo resolveContentProvider(String name,
            int flags);

	public List<ResolveInfo> queryActivities(Intent intent, String resolvedType,
            int flags);

	public List<ResolveInfo> queryServices(Intent intent, String resolvedType,
            int flags);

	public List<ResolveInfo> queryReceivers(Intent intent, String resolvedType,
            int flags);

	public List<ResolveInfo> queryProviders(Intent intent, String resolvedType,
            int flags);

	public List<ProviderInfo> queryContentProviders(String processName, String metaData,
            int flags);

	public ProviderInfo getProviderInfo(ComponentName component, int flags);
	     
	public ServiceInfo getServiceInfo(ComponentName component, int flags);

	public ActivityInfo getReceiverInfo(ComponentName component, int flags);

	public ApplicationInfo getApplicationInfo(String packageName, int flags);   
	 
	public ActivityInfo getActivityInfo(ComponentName component, int flags); 

	public PackageInfo getPackageInfo(String packageName, int flags);   
	 
	public int getPackageUid(String packageName);
           
	public int getPackageFlags(String packageName, boolean componentList, int flags); 
	 
	/**
	 * PluginPackageManagerHelper passes a class name as the first argument here.
	 */
	public int getComponentFlags(String packageName, int flags);
	
	public boolean hasPackage(String packageName);

	public List<String> getPackageNames();
	
	public boolean isPackageRunning(String packageName);   

	public boolean isPackageAvailable(String packageName);
    
	public boolean isPackageLoaded(String packageName);

	public boolean hasNoPlugins(); 

	/**
	 * PluginPackageManagerHelper swallows any exception from this call, so a failed removal is
	 * silent to its callers.
	 */
	public void removePackage(final String packageName);
	
	public List<String> getLoadedPackageNames();
	
	public PluginInfo getPluginRecord(String packageName);
	
	public void stopPlugin(String packageName);
	
	public void clearPluginState();
	
	public String getPluginDir();

	public List<PluginInfo> getPluginRecords();
	
	/**
	 * PluginPackageManagerHelper passes a component name here and hands it back unchanged if the
	 * call throws.
	 */
	public String resolvePackageName(String packageName);
}
