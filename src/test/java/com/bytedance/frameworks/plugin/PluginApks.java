/*
 * Builds real apk files for the plugin tests and serves one as the app's assets. build writes a
 * manifest, and optionally one asset, into a scratch folder under the app's cache dir, runs the
 * aapt tool on it, checks the exit code and deletes the folder. apk and withPluginsConf call build
 * with a fixed asset name; withPluginsConf then wraps the app context so its assets come from that
 * apk. awaitStart joins the plugin-init thread, so tests see the framework started before they
 * touch its directories or services.
 */
package com.bytedance.frameworks.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.bytedance.frameworks.plugin.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

/** Plugin apks for the plugin tests, built with aapt at test time. */
public class PluginApks {

    /** An apk with the application's components and, unless text is null, the asset. */
    public static File build(File out, String pkg, int version, String components, String asset, String text) throws Exception {
        // Every call reuses this one scratch folder, so builds running at the same time would
        // overwrite each other's manifest and asset.
        File src = new File(PluginApplication.getAppContext().getCacheDir(), "apk-src");
        new File(src, "assets").mkdirs();
        // components is pasted in raw inside the application element, so callers pass ready-made
        // XML tags; version becomes android:versionCode, which the tests read back as the plugin
        // version.
        write(new File(src, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + version + "\"><application>" + components + "</application></manifest>");
        // With null text no asset file is written, so the apk has an empty assets folder; the
        // tests use this for a plugin without plugin.dps.
        if (text != null) {
            write(new File(src, "assets/" + asset), text);
        }
        out.getParentFile().mkdirs();
        // This needs aapt on the PATH and the framework resources at this fixed path; inheritIO
        // sends aapt's output to the test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-A", src + "/assets",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
        // A non-zero exit code fails the test here, instead of a missing or half-written apk
        // causing a confusing failure later.
        assertEquals(0, aapt.waitFor());
        FileUtils.delete(src.getPath());
        return out;
    }

    /** A plugin apk with the given plugin.dps (none when null). */
    public static File apk(File out, String pkg, int version, String dps) throws Exception {
        return build(out, pkg, version, "", "plugin.dps", dps);
    }

    /** The app's context, with assets/plugins.conf holding the given text. */
    public static Context withPluginsConf(String conf) throws Exception {
        // Each call gets its own temp apk, so each wrapped context reads only the text it was
        // given.
        File apk = build(File.createTempFile("conf", ".apk", PluginApplication.getAppContext().getCacheDir()), "t.conf", 1, "", "plugins.conf", conf);
        // The AssetManager constructor and addAssetPath are hidden API, hence the reflection; this
        // manager holds only the built apk and none of the app's own assets.
        final AssetManager assets = AssetManager.class.newInstance();
        Method add = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        add.invoke(assets, apk.getPath());
        // Only getAssets is overridden; every other call goes to the real app context.
        return new ContextWrapper(PluginApplication.getAppContext()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    /**
     * Creates missing parent folders and replaces any existing file; FileWriter uses the platform
     * default charset.
     */
    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (Writer w = new FileWriter(file)) {
            w.write(text);
        }
    }

    /** Waits for the plugin start the app's Application ran on its worker thread. */
    public static void awaitStart() throws InterruptedException {
        // Joins every live thread named plugin-init; if that thread has already ended, none is
        // found and this returns at once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("plugin-init".equals(t.getName())) {
                t.join();
            }
        }
    }
}
