/*
 * Checks that the app's Application starts the plugin framework, and that PluginReporter sends its
 * reports as broadcasts to the app's own package. The first test waits for the plugin-init thread
 * before it queries the package helper. The second registers a receiver and uses aapt to build a
 * real apk, so the reporter can read that apk's package and version. It then idles the main looper
 * so the queued broadcasts are delivered before the checks.
 */
package com.bytedance.frameworks.plugin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bd.ad.game.union.AbsApplication;
import com.bytedance.frameworks.plugin.pm.PluginPackageManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {
    /**
     * Robolectric creates a fresh Application for each test method, so this is the app started for
     * the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's Application is the plugin host: it holds the context and installs the package service. */
    @Test
    public void appStartsFramework() throws Exception {
        assertTrue(app instanceof AbsApplication);
        // PluginApplication keeps this same instance as its global context, which PluginApks uses
        // for the cache dir.
        assertSame(app, PluginApplication.getAppContext());
        // The framework starts on a worker thread, so the helper queries below must wait for it to
        // finish.
        PluginApks.awaitStart();
        // Without a service the helper would fall back to false and null.
        assertTrue(PluginPackageManagerHelper.hasNoPlugins());
        // The plugin directory is expected to be plugins under the app's files dir.
        assertEquals(new File(app.getFilesDir(), "plugins").getPath(), PluginPackageManagerHelper.getPluginDir());
    }

    @Test
    public void reporterBroadcastsToOwnPackage() throws Exception {
        final List<Intent> got = new ArrayList<>();
        // The receiver is registered with an action filter only; the checks below confirm the
        // reporter targets the app's own package.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.bytedance.frameworks.plugin.ACTION_REPORTER"));
        // Version 4 and no plugin.dps; the reporter is expected to read package t.r and version 4
        // from this file.
        File apk = PluginApks.apk(new File(app.getFilesDir(), "r.apk"), "t.r", 4, null);

        PluginReporter.reportInstallResult(apk.getPath(), 1, "done");
        PluginReporter.reportInstalled("t.r", 5);
        PluginReporter.reportResolveResult("/no/such.apk", -2, "bad");
        // Robolectric holds the broadcasts on the main looper; idling it delivers them in send
        // order, which the index-based checks below rely on.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, got.size());
        Intent install = got.get(0);
        assertEquals(app.getPackageName(), install.getPackage());
        // Type 1 is an install result, 2 an installed notice and 3 a resolve result, as the three
        // intents checked here show.
        assertEquals(1, install.getIntExtra("type", 0));
        assertEquals(apk.getPath(), install.getStringExtra("apkPath"));
        assertEquals("t.r", install.getStringExtra("packageName"));
        // packageName and versionCode are not passed to reportInstallResult, so they must come
        // from parsing the apk at apkPath.
        assertEquals(4, install.getIntExtra("versionCode", 0));
        assertEquals(2, got.get(1).getIntExtra("type", 0));
        // The version given to reportInstalled (5) is passed through as is.
        assertEquals(5, got.get(1).getIntExtra("versionCode", 0));
        Intent resolve = got.get(2);
        assertEquals(3, resolve.getIntExtra("type", 0));
        assertEquals("bad", resolve.getStringExtra("msg"));
        // An apk that cannot be read is reported without packageName.
        assertFalse(resolve.hasExtra("packageName"));
    }
}
