/*
 * Tests how PluginLoader.initPlugins picks one file per plugin name, and how readPluginInfo reads
 * plugin.dps. Candidates come from the package and install directories, the app's lib folder and
 * the host apk. Each test waits for the framework start, so PluginDirs points at real folders,
 * then lays out apk files built with aapt. It loads a registry from a plugins.conf served through
 * a wrapped context and runs initPlugins. It then checks each entry's version and sourcePath and
 * which files are still on disk.
 */
package com.bytedance.frameworks.plugin.model;

import android.app.Application;

import com.bytedance.frameworks.plugin.PluginApks;
import com.bytedance.frameworks.plugin.core.PluginDirs;
import com.bytedance.frameworks.plugin.model.PluginState.InstallState;
import com.bytedance.frameworks.plugin.pm.PluginConfigLoader;
import com.bytedance.frameworks.plugin.pm.PluginRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder where candidate plugin apks are placed.
     */
    private File packages;
    /**
     * Installed plugin tree, laid out in these tests as name/version-N/base-1.apk.
     */
    private File installed;

    @Before
    public void setUp() throws Exception {
        // The PluginDirs paths are only set once the plugin-init thread is done.
        PluginApks.awaitStart();
        packages = new File(PluginDirs.getPackageDir());
        installed = new File(PluginDirs.getInstallDir());
    }

    /**
     * Builds a candidate apk in the package folder; a null dps gives an apk without plugin.dps.
     */
    private File pack(String file, String pkg, int version, String dps) throws Exception {
        return PluginApks.apk(new File(packages, file), pkg, version, dps);
    }

    /**
     * Follows the same steps as the app: parse plugins.conf, fill a registry, then select files;
     * initPlugins gets 1 as its second argument in every test here.
     */
    private static PluginRegistry initPlugins(String conf) throws Exception {
        PluginRegistry registry = new PluginRegistry();
        registry.addPlugins(PluginConfigLoader.loadPluginConfigs(PluginApks.withPluginsConf(conf)));
        PluginLoader.getInstance().initPlugins(registry, 1);
        return registry;
    }

    /** Per name the newest candidate whose host and plugin dependencies hold is selected; older ones are deleted. */
    @Test
    public void selectsOnePluginPerName() throws Exception {
        // This is the newest t.a, but the test expects version 3 to win, so this host dependency
        // (minimum host version code 5) is expected not to hold in this run.
        File a4 = pack("t.a-4.apk", "t.a", 4,
                "{dependOnHost:{packageName:'com.bd.ad.game.union',minVersionCode:5}}");
        File a3 = pack("t.a-3.apk", "t.a", 3, null);
        // An installed copy of version 2; the assertions show installed and package candidates are
        // ranked together by version, so version 3 from the package folder beats it.
        File a2 = PluginApks.apk(new File(installed, "t.a/version-2/base-1.apk"), "t.a", 2, null);
        File a1 = pack("t.a-1.apk", "t.a", 1, null);
        File stale = new File(installed, "t.a/old.tmp");
        File broken = new File(packages, "t.a-0.apk");
        File notes = new File(packages, "notes.txt");
        // old.tmp in the install tree and t.a-0.apk, which is named like an apk but is not a zip,
        // are both expected to be removed; notes.txt, which is not named like an apk, stays.
        for (File f : new File[]{stale, broken, notes}) {
            PluginApks.write(f, "not a zip");
        }
        // Needs t.a at version 5 or above, which the selected t.a 3 does not meet, so t.b falls
        // back to version 1.
        File b2 = pack("t.b-2.apk", "t.b", 2,
                "{dependOnPlugins:[{packageName:'t.a',minVersionCode:5}]}");
        // As readsPluginManifest shows, a plugin dependency's versionCode is read as its minimum
        // version, so 3 is met by the selected t.a 3.
        File b1 = pack("t.b-1.apk", "t.b", 1,
                "{dependOnPlugins:[{packageName:'t.a',versionCode:3}]}");
        // Plugins depending on each other are selected together.
        pack("t.x.apk", "t.x", 1, "{dependOnPlugins:[{packageName:'t.y'}]}");
        // t.x and t.y each need the other, so a check that required the other to be selected first
        // would reject both.
        pack("t.y.apk", "t.y", 1, "{dependOnPlugins:[{packageName:'t.x'}]}");

        PluginRegistry registry = initPlugins("[{packageName:'t.a',pluginType:1},{packageName:'t.b',pluginType:1},"
                + "{packageName:'t.x',pluginType:1},{packageName:'t.y',pluginType:1}]");

        PluginState a = registry.getPlugin("t.a");
        assertEquals(3, a.version);
        assertEquals(a3.getPath(), a.sourcePath);
        assertEquals(1, registry.getPlugin("t.b").version);
        assertEquals(b1.getPath(), registry.getPlugin("t.b").sourcePath);
        assertTrue(registry.getPlugin("t.x").version == 1 && registry.getPlugin("t.y").version == 1);
        // Candidates after the selected one lose their files; failing ones before it keep theirs.
        assertTrue(a4.exists() && a3.exists() && b2.exists() && b1.exists() && notes.exists());
        assertFalse(a2.exists() || a1.exists() || stale.exists() || broken.exists());
    }

    /** Host-bundled plugins come from the lib directory or the host apk; same or older files are dropped. */
    @Test
    public void hostBundledAndInstalledTwin() throws Exception {
        // A copy of t.h bundled as libh.so in the app's lib folder, with the same version as the
        // installed copy.
        PluginApks.apk(new File(app.getApplicationInfo().dataDir, "lib/libh.so"), "t.h", 2, null);
        File installedH = PluginApks.apk(new File(installed, "t.h/version-2/base-1.apk"), "t.h", 2, null);
        // twin has the same version as the installed copy and older has a lower one; both are
        // expected to be deleted rather than chosen.
        File twin = pack("t.h.apk", "t.h", 2, null);
        File older = pack("t.h-1.apk", "t.h", 1, null);
        // t.k exists only inside the host apk as lib/armeabi/libk.so; its source is built in the
        // cache dir so it is not itself a candidate.
        File k = PluginApks.apk(new File(app.getCacheDir(), "k.apk"), "t.k", 1, null);
        File host = new File(app.getCacheDir(), "host.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(host))) {
            zip.putNextEntry(new ZipEntry("lib/armeabi/libk.so"));
            zip.write(Files.readAllBytes(k.toPath()));
        }
        // Points the app's sourceDir at this zip, so plugins bundled in the host apk are read from
        // it.
        app.getApplicationInfo().sourceDir = host.getPath();

        // pluginName ties each entry to the file name of its bundled .so.
        PluginRegistry registry = initPlugins("[{packageName:'t.h',pluginName:'libh.so',pluginType:1},"
                + "{packageName:'t.k',pluginName:'libk.so',pluginType:1}]");

        PluginState h = registry.getPlugin("t.h");
        // The installed copy wins over the equal-version lib and package files and keeps its
        // INSTALLED state.
        assertEquals(installedH.getPath(), h.sourcePath);
        assertEquals(InstallState.INSTALLED, h.state);
        assertTrue(installedH.exists());
        assertFalse(twin.exists() || older.exists());
        // A plugin bundled in the host apk is expected to be extracted to ssLib/<pluginName> under
        // the files dir; equal length shows the whole zip entry was copied.
        File extracted = new File(app.getFilesDir(), "ssLib/libk.so");
        assertEquals(extracted.getPath(), registry.getPlugin("t.k").sourcePath);
        assertEquals(k.length(), extracted.length());
    }

    @Test
    public void readsPluginManifest() throws Exception {
        // The assertions read the version (12) from the manifest, not plugin.dps's own versionCode
        // 9. pluginKing maps to forceInstall, and dependOnHost's minVersionCode 5 and
        // maxVersionCode 8 become the requirement, while its versionCode 3 is not used as the
        // minimum.
        File apk = pack("m.apk", "t.m", 12, "{packageName:'t.m',versionCode:9,"
                + "pluginKing:true,shareRes:false,dependOnHost:{packageName:'host',versionCode:3,minVersionCode:5,maxVersionCode:8},"
                + "dependOnPlugins:[{packageName:'t.a',versionCode:2}]}");
        PluginState m = PluginLoader.getInstance().readPluginInfo(apk);
        assertEquals("t.m", m.packageName);
        assertEquals(12, m.version);
        assertTrue(m.forceInstall);
        assertFalse(m.verified);
        assertEquals(5, m.requirement.minVersion);
        assertEquals(8, m.requirement.maxVersion);
        assertEquals("t.a", m.requirements.get(0).name);
        assertEquals(2, m.requirements.get(0).minVersion);

        // Without plugin.dps, the name and version still come from the manifest.
        PluginState plain = PluginLoader.getInstance().readPluginInfo(pack("n.apk", "t.n", 3, null));
        assertEquals("t.n", plain.packageName);
        assertEquals(3, plain.version);
    }
}
