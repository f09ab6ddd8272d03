/*
 * Tests how PluginConfigLoader turns plugins.conf JSON into PluginState entries, and the rules
 * PluginRegistry follows when adding, updating, putting and removing entries. The first test feeds
 * texts through a context from PluginApks.withPluginsConf. The second builds states by hand with
 * the state helper and no files.
 */
package com.bytedance.frameworks.plugin.pm;

import com.bytedance.frameworks.plugin.PluginApks;
import com.bytedance.frameworks.plugin.PluginApplication;
import com.bytedance.frameworks.plugin.model.PluginState;
import com.bytedance.frameworks.plugin.model.PluginState.LoadPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Iterator;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PluginRegistryTest {

    @Test
    public void configLoadsIntoRegistry() throws Exception {
        // The app's own assets are expected to give no configs.
        assertTrue(PluginConfigLoader.loadPluginConfigs(PluginApplication.getAppContext()).isEmpty());
        // A text that is not valid JSON gives an empty list rather than an exception.
        assertTrue(PluginConfigLoader.loadPluginConfigs(PluginApks.withPluginsConf("[{")).isEmpty());

        PluginRegistry registry = new PluginRegistry();
        // The assertions expect loadSign 1 to give the RIGHTNOW policy; t.b has no loadSign but
        // pluginType 6 and is RIGHTNOW too, while t.c, with neither, is LAZY.
        registry.addPlugins(PluginConfigLoader.loadPluginConfigs(PluginApks.withPluginsConf("[{packageName:'t.a',"
                + "pluginName:'liba.so',pluginType:1,loadSign:1}, 7, {packageName:'t.b',pluginType:6}, {packageName:'t.c'}, {pluginType:1}]")));

        PluginState a = registry.getPlugin("t.a");
        assertEquals("t.a", a.name);
        assertEquals("liba.so", a.libName);
        assertNull(a.sourcePath);
        // pluginType is stored as priority, the same field the state helper sets in registryCalls.
        assertEquals(1, a.priority);
        assertEquals(LoadPolicy.RIGHTNOW, a.installPolicy);
        assertEquals(LoadPolicy.RIGHTNOW, registry.getPlugin("t.b").installPolicy);
        assertEquals(LoadPolicy.LAZY, registry.getPlugin("t.c").installPolicy);
        int count = 0;
        for (Iterator<PluginState> it = registry.snapshotIterator(); it.hasNext(); it.next()) {
            count++;
        }
        // The item that is no object and the one without packageName are left out.
        assertEquals(3, count);
    }

    @Test
    public void registryCalls() {
        PluginRegistry registry = new PluginRegistry();
        PluginState a = state("a", 1, 1);
        registry.addPlugin(a);
        // addPlugin keeps the first state for a name, so the version 2 state does not replace
        // version 1.
        registry.addPlugin(state("a", 2, 1));
        registry.addPlugin(state("", 1, 1));
        assertSame(a, registry.getPlugin("a"));

        PluginState update = state("a", 9, 0);
        update.sourcePath = "/p/a.apk";
        // updatePlugin copies the new sourcePath into the existing object but keeps its version 1
        // and priority 1, so references held elsewhere stay valid.
        registry.updatePlugin(update);
        assertSame(a, registry.getPlugin("a"));
        assertEquals(1, a.version);
        assertEquals("/p/a.apk", a.sourcePath);

        PluginState b = state("b", 3, 4);
        b.forceInstall = true;
        registry.addPlugin(state("b", 2, 3));
        // Unlike addPlugin, putPlugin replaces the existing b (version 2) with this object.
        registry.putPlugin(b);
        registry.addPlugin(state("c", 1, 5));
        assertSame(b, registry.getPlugin("b"));
        // b is the only state with forceInstall set, and it is the one returned as the main
        // plugin.
        assertSame(b, registry.getMainPlugin());
        assertEquals(Collections.singletonList(a), registry.getPluginsByType(1));
        assertEquals(2, registry.getPluginsByType(5).size());

        registry.removePlugin("b");
        assertNull(registry.getPlugin("b"));
        // Removing the main plugin also clears getMainPlugin.
        assertNull(registry.getMainPlugin());
    }

    /**
     * Sets name and packageName to the same value; every other field keeps PluginState's default.
     */
    private static PluginState state(String packageName, int version, int priority) {
        PluginState state = new PluginState();
        state.name = state.packageName = packageName;
        state.version = version;
        state.priority = priority;
        return state;
    }
}
