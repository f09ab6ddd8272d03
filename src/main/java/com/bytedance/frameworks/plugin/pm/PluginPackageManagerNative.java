/*
 * Static holder for the plugin package service. It stays null until PluginApplication.onCreate
 * sets it, and volatile makes that write visible to other threads.
 */
package com.bytedance.frameworks.plugin.pm;

/**
 * Holds the plugin package service that PluginPackageManagerHelper calls.
 */
public class PluginPackageManagerNative {
    private static volatile PluginPackageManagerApi service;

    public static PluginPackageManagerApi getService() {
        return service;
    }

    public static void setService(PluginPackageManagerApi packageManager) {
        service = packageManager;
    }
}
