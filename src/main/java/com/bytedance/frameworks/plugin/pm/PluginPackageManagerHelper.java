/*
 * Static facade over the object from PluginPackageManagerNative.getService(): each method forwards
 * one call, prints and swallows any exception, and returns a fixed fallback instead (null, false,
 * 0, an empty list, or the input name). The info getters add a second step: when the service
 * yields null but hasPackage reports the package, they return a bare info object whose only field
 * set is packageName. Intent methods first compute the MIME type through the application context's
 * content resolver.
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

import com.bytedance.frameworks.plugin.PluginApplication;
import com.bytedance.frameworks.plugin.model.PluginInfo;

import java.util.Collections;
import java.util.List;

public class PluginPackageManagerHelper {

	public static PackageInfo getPackageInfo(String packageName, int flags) {
		PackageInfo packageInfo = null;
		try {
			// Any exception here, including a failure to obtain the service, is treated the same
			// as a null answer.
			packageInfo = PluginPackageManagerNative.getService().getPackageInfo(packageName, flags);
		} catch (Exception e) {
			packageInfo = null;
			e.printStackTrace();
		}
		
		// If the service throws but hasPackage returns true, the caller gets a PackageInfo with
		// only packageName set; if hasPackage also fails it returns false, so the result stays
		// null.
		if(packageInfo == null && hasPackage(packageName)) {
			packageInfo = new PackageInfo();
			packageInfo.packageName = packageName;
		}
		
		return packageInfo;
	}
	
	public static ApplicationInfo getApplicationInfo(String packageName, int flags) {
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = PluginPackageManagerNative.getService().getApplicationInfo(packageName, flags);
		} catch (Exception e) {
			applicationInfo = null;
			e.printStackTrace();
		}
		
		if(applicationInfo == null && hasPackage(packageName)) {
			applicationInfo = new ApplicationInfo();
			applicationInfo.packageName = packageName;
		}
		
		return applicationInfo;
	}
	
	public static ActivityInfo getActivityInfo(ComponentName className, int flags) {
		ActivityInfo activityInfo = null;
		try {
			activityInfo = PluginPackageManagerNative.getService().getActivityInfo(className, flags);
		} catch (Exception e) {
			activityInfo = null;
			e.printStackTrace();
		}
		
		// The fallback keys on the component's package, not its class: any class name inside a
		// known package gets a stub ActivityInfo with just packageName filled in.
		if(activityInfo == null && hasPackage(className.getPackageName())) {
			activityInfo = new ActivityInfo();
			activityInfo.packageName = className.getPackageName();
		}
		
		return activityInfo;
	}

	public static ActivityInfo getReceiverInfo(ComponentName className, int flags) {
		ActivityInfo activityInfo = null;
		try {
			activityInfo = PluginPackageManagerNative.getService().getReceiverInfo(className, flags);
		} catch (Exception e) {
			activityInfo = null;
			e.printStackTrace();
		}

		// Same fallback as getActivityInfo, so an unknown receiver in a known package still yields
		// a non-null stub.
		if(activityInfo == null && hasPackage(className.getPackageName())) {
			activityInfo = new ActivityInfo();
			activityInfo.packageName = className.getPackageName();
		}
		
		return activityInfo;
	}
	
	public static ServiceInfo getServiceInfo(ComponentName className, int flags) {
		ServiceInfo serviceInfo = null;
		try {
			serviceInfo = PluginPackageManagerNative.getService().getServiceInfo(className, flags);
		} catch (Exception e) {
			serviceInfo = null;
			e.printStackTrace();
		}
		
		// A stub ServiceInfo carries no name or process, so callers must not rely on those fields
		// being set.
		if(serviceInfo == null && hasPackage(className.getPackageName())) {
			serviceInfo = new ServiceInfo();
			serviceInfo.packageName = className.getPackageName();
		}
		
		return serviceInfo;
	}
	
	public static ProviderInfo getProviderInfo(ComponentName className, int flags){
		ProviderInfo providerInfo = null;
		try {
			providerInfo = PluginPackageManagerNative.getService().getProviderInfo(className, flags);
		} catch (Exception e) {
			providerInfo = null;
			e.printStackTrace();
		}
		
		if(providerInfo == null && hasPackage(className.getPackageName())) {
			providerInfo = new ProviderInfo();
			providerInfo.packageName = className.getPackageName();
		}
		
		return providerInfo;
	}

	public static ResolveInfo resolveActivity(Intent intent, int flags) {
		ResolveInfo info = null;
		try {
			// The MIME type comes from Intent.resolveTypeIfNeeded using PluginApplication's
			// context; a failure in that step is caught together with the service call and leaves
			// the result null.
			info = PluginPackageManagerNative.getService().resolveActivity(intent, intent.resolveTypeIfNeeded(PluginApplication.getAppContext().getContentResolver()), flags);

		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	public static List<ResolveInfo> queryActivities(Intent intent, int flags) {
		List<ResolveInfo> activities = null;
		try {
			activities = PluginPackageManagerNative.getService().queryActivities(intent, intent.resolveTypeIfNeeded(PluginApplication.getAppContext().getContentResolver()), flags);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null, not an empty list, on failure, so callers must check for null before
		// iterating.
		return activities;
	}
	
	public static List<ResolveInfo> queryServices(Intent intent, int flags) {
		List<ResolveInfo> services = null;
		try {
			services = PluginPackageManagerNative.getService().queryServices(intent, intent.resolveTypeIfNeeded(PluginApplication.getAppContext().getContentResolver()), flags);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return services;
	}
	
	public static ResolveInfo resolveService(Intent intent, int flags) {
		ResolveInfo resolveInfo = null;
		try {
			resolveInfo = PluginPackageManagerNative.getService().resolveService(intent, intent.resolveTypeIfNeeded(PluginApplication.getAppContext().getContentResolver()), flags);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return resolveInfo;
	}

	public static List<ResolveInfo> queryReceivers(Intent intent, int flags) {
		List<ResolveInfo> receivers = null;
		try {
			receivers = PluginPackageManagerNative.getService().queryReceivers(intent, intent.resolveTypeIfNeeded(PluginApplication.getAppContext().getContentResolver()), flags);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Also null on failure, unlike getLoadedPackageNames which falls back to an empty list.
		return receivers;
	}
	
	public static ProviderInfo resolveContentProvider(String name,
            int flags) {
		ProviderInfo pi = null;
		try {
			pi = PluginPackageManagerNative.getService().resolveContentProvider(name, flags);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}
	
	/**
	 * A failed call reads as "no such package", which also suppresses the stub objects returned by
	 * the info getters above.
	 */
	public static boolean hasPackage(String packageName){
		boolean has = false;
		try {
			has = PluginPackageManagerNative.getService().hasPackage(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return has;
	}
	
	public static int getPackageFlags(String packageName, boolean componentList, int flags) {
		int packageFlags = 0;
		try {
			packageFlags = PluginPackageManagerNative.getService().getPackageFlags(packageName, componentList, flags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 0 is the fallback, so a failure is indistinguishable from a package with no flags set.
		return packageFlags;
	}
	
	public static int getComponentFlags(String className, int flags) {
		int componentFlags = 0;
		try {
			componentFlags = PluginPackageManagerNative.getService().getComponentFlags(className, flags);
			return componentFlags;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return componentFlags;
	}
	
	public static List<ProviderInfo> queryContentProviders(String processName, String metaData,
            int uid){
		List<ProviderInfo> list = null;
		try {
			list = PluginPackageManagerNative.getService().queryContentProviders(processName, metaData, uid);

		} catch (Exception e) { 
			e.printStackTrace();
		}		
		
		return list;
	}
	
	public static boolean isPackageAvailable(
            String packageName){
		boolean available = false;
		try {
			available = PluginPackageManagerNative.getService().isPackageAvailable(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return available;
	}
	
	public static int getPackageUid(String packageName){
		int uid = 0;
		try {
			uid = PluginPackageManagerNative.getService().getPackageUid(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 0 is returned when the lookup fails, so callers cannot tell it from a real uid of 0.
		return uid;
	}

	/**
	 * package 是否已被加载
	 */
	public static boolean isPackageLoaded(String packageName)
	{
		try {
			return PluginPackageManagerNative.getService().isPackageLoaded(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A failed call reports the package as not loaded.
		return false;
	}

	/**
	 * 没有插件
	 */
	public static boolean hasNoPlugins()
	{
		try {
			return PluginPackageManagerNative.getService().hasNoPlugins();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A failed call returns false, so failure reads as "plugins are present".
		return false;
	}

	public static void clearPluginState(){
		try {
			PluginPackageManagerNative.getService().clearPluginState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void removePackage(final String packageName){
		try {
			PluginPackageManagerNative.getService().removePackage(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static List<String> getLoadedPackageNames(){
		try {
			return PluginPackageManagerNative.getService().getLoadedPackageNames();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Collections.emptyList() is immutable; callers that add to the result on the failure path
		// get an exception.
		return Collections.emptyList();
	}
	
	public static PluginInfo getPluginRecord(String packageName){
		try {
			return PluginPackageManagerNative.getService().getPluginRecord(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static void stopPlugin(String packageName){
		try {
			PluginPackageManagerNative.getService().stopPlugin(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public static String getPluginDir(){
		try {
			return PluginPackageManagerNative.getService().getPluginDir();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String resolvePackageName(String componentName){
		try {
			return PluginPackageManagerNative.getService().resolvePackageName(componentName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On failure the input is returned as-is, so callers always receive a non-null name when
		// they passed one.
		return componentName;
	}
	
	public static boolean isPackageRunning(String componentName){
		try {
			return PluginPackageManagerNative.getService().isPackageRunning(componentName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A failed call reports the package as not running.
		return false;
	}
}
