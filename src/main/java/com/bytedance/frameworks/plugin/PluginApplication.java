/*
 * attachBaseContext stores the application as the static context, so getAppContext works from
 * onCreate on. onCreate installs the package service right away over an empty registry. A
 * plugin-init thread then reads the plugin configs into that registry and calls initPlugins.
 * Queries made before that thread finishes see no plugins.
 */
package com.bytedance.frameworks.plugin;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.bytedance.frameworks.plugin.model.PluginLoader;
import com.bytedance.frameworks.plugin.pm.PluginConfigLoader;
import com.bytedance.frameworks.plugin.pm.PluginPackageManagerNative;
import com.bytedance.frameworks.plugin.pm.PluginPackageManagerService;
import com.bytedance.frameworks.plugin.pm.PluginRegistry;

/**
 * Application base of a plugin host: holds the application context and, on create, loads
 * plugins.conf into the registry and selects the plugins on a worker thread.
 */
public class PluginApplication extends MultiDexApplication {
    private static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service and the worker thread share this one registry object, so plugins added later
        // show up in the service's answers.
        final PluginRegistry registry = new PluginRegistry();
        PluginPackageManagerNative.setService(new PluginPackageManagerService(registry));
        new Thread(new Runnable() {
            @Override
            public void run() {
                registry.addPlugins(PluginConfigLoader.loadPluginConfigs(appContext));
                PluginLoader.getInstance().initPlugins(registry, 1);
            }
        }, "plugin-init").start();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
