/*
 * Tests the static PluginPackageManagerHelper queries, answered by a PluginPackageManagerService
 * over a registry built the way the app builds it. setUp waits for the framework start and builds
 * one plugin, t.p version 3, with aapt. It selects that plugin with PluginLoader and installs a
 * new service through PluginPackageManagerNative, so every test starts with exactly that plugin.
 * The tests read package and component info, resolve intents by action, category, scheme and
 * priority, then change run state and remove the package.
 */
package com.bytedance.frameworks.plugin.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bytedance.frameworks.plugin.PluginApks;
import com.bytedance.frameworks.plugin.core.PluginDirs;
import com.bytedance.frameworks.plugin.model.PluginLoader;
import com.bytedance.frameworks.plugin.model.PluginState.InstallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static com.bytedance.frameworks.plugin.pm.PluginPackageManagerHelper.*;

/** Package queries through the helper over the service, on a plugin apk selected as the app does. */
@RunWith(RobolectricTestRunner.class)
public class PluginPackageManagerTest {
    /**
     * Package of the single plugin under test.
     */
    private static final String P = "t.p";
    /**
     * The names use a leading dot, a full name and a bare name (Ping), and all are expected to
     * expand to t.p.Name. Main has priority 1 and the DEFAULT category, Top has priority 5 without
     * DEFAULT, and Web needs the demo scheme.
     */
    private static final String COMPONENTS = "<activity android:name='.Main'><intent-filter android:priority='1'>"
            + "<action android:name='t.OPEN'/><category android:name='android.intent.category.DEFAULT'/></intent-filter></activity>"
            + "<activity android:name='.Top'><intent-filter android:priority='5'><action android:name='t.OPEN'/></intent-filter></activity>"
            + "<activity android:name='t.p.Web'><intent-filter><action android:name='android.intent.action.VIEW'/>"
            + "<category android:name='android.intent.category.DEFAULT'/><data android:scheme='demo'/></intent-filter></activity>"
            + "<service android:name='.Sync'><intent-filter><action android:name='t.SYNC'/></intent-filter></service>"
            + "<receiver android:name='Ping'><intent-filter><action android:name='t.PING'/></intent-filter></receiver>"
            + "<provider android:name='.Files' android:authorities='t.p.files'/>";
    private PluginRegistry registry;
    private File apk;

    @Before
    public void setUp() throws Exception {
        PluginApks.awaitStart();
        // A plugin.dps of {} declares no dependencies, so the loader has nothing to reject it for.
        apk = PluginApks.build(new File(PluginDirs.getPackageDir(), "t.p.apk"), P, 3, COMPONENTS, "plugin.dps", "{}");
        registry = new PluginRegistry();
        registry.addPlugins(PluginConfigLoader.loadPluginConfigs(PluginApks.withPluginsConf("[{packageName:'t.p',pluginType:1}]")));
        PluginLoader.getInstance().initPlugins(registry, 1);
        // A new service over this test's registry replaces the previous one, so a removal in one
        // test does not carry over to the next.
        PluginPackageManagerNative.setService(new PluginPackageManagerService(registry));
    }

    @Test
    public void packageAndComponentInfo() {
        assertEquals(3, getPackageInfo(P, 0).versionCode);
        assertEquals(apk.getPath(), getApplicationInfo(P, 0).sourceDir);
        assertEquals(P + ".Main", getActivityInfo(new ComponentName(P, P + ".Main"), 0).name);
        assertEquals(P + ".Sync", getServiceInfo(new ComponentName(P, P + ".Sync"), 0).name);
        assertEquals(P + ".Ping", getReceiverInfo(new ComponentName(P, P + ".Ping"), 0).name);
        assertEquals(P + ".Files", getProviderInfo(new ComponentName(P, P + ".Files"), 0).name);
        assertEquals(P + ".Files", resolveContentProvider("t.p.files", 0).name);
        assertEquals(P, resolvePackageName(P + ".Web"));
        assertTrue(hasPackage(P));
        assertTrue(isPackageAvailable(P));
        // A known package answers for an unknown component with a stub; an unknown package gets nothing.
        assertNull(getActivityInfo(new ComponentName(P, P + ".Nope"), 0).name);
        assertNull(getActivityInfo(new ComponentName("com.other", "com.other.Main"), 0));
        assertFalse(hasPackage("com.other"));
    }

    @Test
    public void intentQueries() {
        List<ResolveInfo> open = queryActivities(new Intent("t.OPEN"), 0);
        // Both t.OPEN activities match with flags 0, and Top comes first because its filter
        // priority 5 is higher than Main's 1.
        assertEquals(2, open.size());
        assertEquals(P + ".Top", open.get(0).activityInfo.name);
        // With MATCH_DEFAULT_ONLY only Main qualifies, because its filter has the DEFAULT
        // category, even though Top ranks higher.
        assertEquals(P + ".Main", resolveActivity(
                new Intent("t.OPEN"), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        assertEquals(P + ".Web", resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("demo://x")), 0).activityInfo.name);
        // No filter accepts the http scheme, so the result is null, not a stub entry.
        assertNull(resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://x")), 0));
        assertEquals(P + ".Sync", resolveService(new Intent("t.SYNC"), 0).serviceInfo.name);
        // Receivers are returned in activityInfo, as with Android's own PackageManager.
        assertEquals(P + ".Ping", queryReceivers(new Intent("t.PING"), 0).get(0).activityInfo.name);
    }

    @Test
    public void pluginStateAndRemoval() {
        // ACTIVED is set straight on the registry's state object, and the service's running check
        // reads that same object.
        registry.getPlugin(P).state = InstallState.ACTIVED;
        assertTrue(isPackageRunning(P));
        // stopPlugin ends the running state, but the package stays loaded and listed.
        stopPlugin(P);
        assertFalse(isPackageRunning(P));
        assertEquals(Collections.singletonList(P), getLoadedPackageNames());
        // After clearPluginState the plugin is no longer loaded but is still known, so
        // hasNoPlugins stays false.
        clearPluginState();
        assertFalse(isPackageLoaded(P));
        assertFalse(hasNoPlugins());

        // removePackage drops the registry entry and deletes the selected apk, so the plugin's
        // components stop resolving too.
        removePackage(P);
        assertFalse(hasPackage(P));
        assertFalse(apk.exists());
        assertTrue(queryActivities(new Intent("t.OPEN"), 0).isEmpty());
        assertTrue(hasNoPlugins());
    }
}
