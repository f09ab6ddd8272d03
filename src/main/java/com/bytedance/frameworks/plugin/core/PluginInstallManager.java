/*
 * Singleton that tells whether a given plugin version is installed by looking for its apks on
 * disk.
 */
package com.bytedance.frameworks.plugin.core;

import com.bytedance.frameworks.plugin.model.PluginLoader;

import java.io.File;
import java.util.List;

public class PluginInstallManager {
    private static final PluginInstallManager instance = new PluginInstallManager();

    public static PluginInstallManager getInstance() {
        return instance;
    }

    /**
     * True when {@code <installDir>/<name>/version-<version>} holds a base-1.apk.
     */
    public boolean isInstalled(String name, int version) {
        // For name foo and version 3 this is the files dir plus plugins/foo/version-3. A null or
        // empty apk list means not installed.
        File versionDir = new File(new File(PluginDirs.getInstallDir(), name), "version-" + version);
        List<File> apks = PluginLoader.getInstance().findBaseApks(versionDir);
        return apks != null && !apks.isEmpty();
    }
}
