/*
 * Derives the two plugin directories from the app's files dir, so both need PluginApplication
 * attached first.
 */
package com.bytedance.frameworks.plugin.core;

import com.bytedance.frameworks.plugin.PluginApplication;

import java.io.File;

public class PluginDirs {

    /**
     * Installed plugins: {@code <dir>/<plugin>/version-N/.../base-1.apk} and {@code <dir>/<plugin>/data}.
     */
    public static String getInstallDir() {
        // Only builds the path; nothing here creates the directory.
        return new File(PluginApplication.getAppContext().getFilesDir(), "plugins").getPath();
    }

    /**
     * Downloaded plugin packages waiting to be picked up by PluginLoader.
     */
    public static String getPackageDir() {
        return new File(PluginApplication.getAppContext().getFilesDir(), "plugin_packages").getPath();
    }
}
