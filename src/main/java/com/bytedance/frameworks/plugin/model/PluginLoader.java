/*
 * Builds the plugin list for one process type from three sources: libraries the host carries
 * (registry entries with priority bit 0 and a libName), installed base-1.apk files, and package
 * files in the package directory. Each source is read through its plugin.dps manifest into a
 * PluginState. initPlugins groups the candidates by name, deletes those the host version
 * supersedes, and runs checkDependencies through PluginGroup.selectPlugin to pick one per group.
 * It then hands the result to PluginRegistry.updatePlugins. Check results are stored on the
 * PluginState objects themselves, so one run shares them across all groups.
 */
package com.bytedance.frameworks.plugin.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.frameworks.plugin.PluginApplication;
import com.bytedance.frameworks.plugin.core.PluginDirs;
import com.bytedance.frameworks.plugin.core.PluginInstallManager;
import com.bytedance.frameworks.plugin.model.PluginState.CheckResult;
import com.bytedance.frameworks.plugin.model.PluginState.InstallState;
import com.bytedance.frameworks.plugin.pm.PluginRegistry;
import com.bytedance.frameworks.plugin.util.ApkUtils;
import com.bytedance.frameworks.plugin.util.FileUtils;
import com.bytedance.frameworks.plugin.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 *  插件加载器
 */
public class PluginLoader {

    private final static String TAG = "e";
    private static PluginLoader instance;

    private PluginLoader(){
    }

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * test stops two racing threads from each building an instance.
     */
    public static PluginLoader getInstance(){
        if(instance == null){
            synchronized (PluginLoader.class){
                if(instance == null){
                    instance = new PluginLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 同时扫描宿主和插件目录，把有效的插件信息同步到插件注册表
     * |--->getHostPluginAttributes（获取宿主内置的插件信息）
     * |--->1.扫描已安装的插件和插件安装包
     * |--->2.groupByPackage（根据插件的包名把plugins分组）
     * |--->3.（分组后，对于每一个组，把低版本的去掉）
     * |--->pluginGroup.selectPlugin（选择合适的插件）
     * |--->registry.updatePlugins(最终插件同步到注册表)
     */
    public void initPlugins(PluginRegistry registry, int process){
        // With a null registry nothing is scanned, deleted or updated, and the registry keeps its
        // previous contents.
        if (registry == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        final List<PluginState> plugins = new ArrayList<PluginState>();
        // Each host attribute is a PluginState read from the manifest of a library file the host
        // carries, not the registry's own entry. An empty list means no host-side version limits
        // apply below.
        final List<PluginState> hostAttributes = getHostPluginAttributes(registry, process);// 获取宿主对于插件的信息
        List<PluginGroup> pluginGroups;// 根据插件包名分组的插件列表
        List<PluginState> allPlugin = new ArrayList<PluginState>();
        // Installed plugins are added before package files. groupByPackage inserts an
        // equal-version, non-installed entry after existing ones, so this order affects ties.
        List<PluginState> installedPlugins = scanInstalledPlugins(registry, process);// 获取整体安装的插件
        if (installedPlugins != null && !installedPlugins.isEmpty()) {
            allPlugin.addAll(installedPlugins);
        }
        List<PluginState> pluginFiles = scanPluginFiles(registry, process);// 获取安装的插件文件
        if (pluginFiles != null && !pluginFiles.isEmpty()) {
            allPlugin.addAll(pluginFiles);
        }
        pluginGroups = groupByPackage(allPlugin);// 根据插件包名分组的插件列表
        for (int i = 0; pluginGroups != null && i < pluginGroups.size(); i++) {
            PluginGroup pluginGroup = pluginGroups.get(i);
            // After a removal, j-- keeps the index on the element that shifted into slot j.
            for (int j = 0; pluginGroup != null && pluginGroup.plugins != null && j < pluginGroup.plugins.size(); j++) {
                PluginState plugin = pluginGroup.plugins.get(j);
                PluginState hostAttribute = null;
                for (PluginState ha : hostAttributes) {// 相应插件包名，宿主此插件
                    if(TextUtils.equals(ha.name, plugin.name)){// 插件包名
                        hostAttribute = ha;
                        break;
                    }
                }
                if(hostAttribute != null){
                    // Example with host version 5: candidates 4 and an uninstalled 5 are removed
                    // and their files deleted, while an installed 5 and any 6 are kept.
                    if(plugin.version < hostAttribute.version// 1.插件版本号 < 主包插件版本号（删除）
                            || plugin.version == hostAttribute.version
                            && plugin.state != InstallState.INSTALLED){// 2.插件版本号=主包插件版本号 并且插件未安装（删除）
                        pluginGroup.plugins.remove(j);// 删除过低版本的插件文件
                        File file = new File(plugin.sourcePath);
                        if(file.exists()){
                            file.delete();// 删除
                        }
                        j--;
                    }
                } else {
                    // Every plugin in a group shares one name, so when the first has no host
                    // attribute none will, and the rest of the group is skipped unchecked.
                    break;// 同组插件包名相同，宿主没有此插件
                }
            }
            // A group emptied by the removals is dropped, and i-- keeps the next group from being
            // skipped.
            if(pluginGroup.plugins.isEmpty()){
                pluginGroups.remove(pluginGroup);
                i--;
            }
        }
        // Holds the most recent selected plugin that has forceInstall. selectPlugin passes it to
        // checkDependencies as the host-attributes argument that isCompatible receives.
        PluginState previous = null;
        // Deletes the files of candidates ranked after the chosen one in their group. Null or
        // empty paths are ignored.
        PluginGroup.FileDeleteListener listener = new PluginGroup.FileDeleteListener() {
            @Override
            public void onFileDelete(String sourcePath) {
                if(TextUtils.isEmpty(sourcePath)){
                    return;
                }
                File f = new File(sourcePath);
                if(f.exists()){
                    f.delete();
                }
            }
        };

        // Groups are processed in list order, so forceInstall groups placed at the front are
        // chosen first. Results already set on later plugins during recursion are reused through
        // the early returns in checkDependencies.
        for (PluginGroup pluginGroup : pluginGroups) {
            PluginState plugin = pluginGroup.selectPlugin(hostAttributes, pluginGroups, previous, listener);
            if (plugin != null) {
                plugins.add(plugin);
                if(plugin.forceInstall){
                    previous = plugin;
                }
            }
        }
        // Any host attribute whose name has no chosen plugin is appended, so the host's own
        // version is still registered when no scanned candidate survives.
        for (PluginState hostAttribute : hostAttributes) {
            boolean found = false;
            for (PluginState plugin : plugins) {
                if (TextUtils.equals(plugin.name, hostAttribute.name)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                plugins.add(hostAttribute);
            }
        }

        registry.updatePlugins(plugins);
        Log.d(TAG, "pluginInitialize cost time : " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * @return 根据插件包名分组的插件列表
     */
    private List<PluginGroup> groupByPackage(List<PluginState> pluginStates) {
        // Groups are found by a linear name search per state, so the cost grows with the square of
        // the candidate count.
        List<PluginGroup> pluginGroups = new ArrayList<PluginGroup>(pluginStates.size());
        for (PluginState ps : pluginStates) {
            PluginGroup group = null;
            for (PluginGroup pl : pluginGroups) {
                boolean hasThisPlugin = false;
                for (PluginState p : pl.plugins) {
                    if (TextUtils.equals(ps.name, p.name)) {
                        hasThisPlugin = true;
                        break;
                    }
                }
                if (hasThisPlugin) {
                    group = pl;
                    break;
                }
            }
            if (group == null) {
                group = new PluginGroup();
                group.plugins = new ArrayList<PluginState>(2);
                // A group created by a forceInstall state goes to the front of the list, ahead of
                // groups that already exist.
                if(ps.forceInstall){
                    pluginGroups.add(0,group);
                }else {
                    pluginGroups.add(group);
                }
            }
            // Finds the insertion point that keeps newest first. Example with a group of [7, 5]: a
            // new installed 5 lands at index 1, before the old 5. An uninstalled 5 is appended at
            // index 2. A 6 goes to index 1.
            int index = group.plugins.size();
            for (int i = 0; i < group.plugins.size(); i++) {
                PluginState p = group.plugins.get(i);
                if (p.version < ps.version
                        || p.version == ps.version
                        && ps.state == InstallState.INSTALLED) {
                    // 高版本排在前面，版本相同时已安装的ps排在前面
                    index = i;
                    break;
                }
            }
            group.plugins.add(index, ps);
        }
        return pluginGroups;
    }

    /**
     *  读取宿主内置插件的信息，lib目录中没有时从宿主apk的lib/armeabi/解压到files/ssLib
     */
    private List<PluginState> getHostPluginAttributes(PluginRegistry registry, int process) {
        long startTime = System.currentTimeMillis();
        List<PluginState> pluginStates = null;
        ZipFile apk = null;
        try {
            String libDir = PluginApplication.getAppContext().getApplicationInfo().dataDir + "/lib/";
            // An empty registry yields an empty list, and no APK is opened.
            if (registry == null || registry.isEmpty()) {
                return Collections.emptyList();
            }
            pluginStates = new ArrayList<PluginState>();
            List<PluginState> localPlugins = registry.getPluginsByType(process);
            for (Iterator<PluginState> iterator = localPlugins.iterator(); iterator != null && iterator.hasNext();) {
                PluginState state = iterator.next();
                if (state != null) {
                    // Only entries with the lowest priority bit set and a library name are read as
                    // host attributes. All other registry entries are skipped.
                    if ((state.priority & 1) != 0 && !TextUtils.isEmpty(state.libName)) {
                        File file = new File(libDir, state.libName);
                        if (!file.exists()) {
                            // The host APK is opened once, on the first missing library, and
                            // closed in the finally block.
                            if (apk == null) {
                                apk = new ZipFile(PluginApplication.getAppContext().getApplicationInfo().sourceDir);
                            }
                            ZipEntry entry = apk.getEntry("lib/armeabi/" + state.libName);// 取得宿主apk中对应的entry
                            if (entry != null) {
                                File syslibDir = new File(PluginApplication.getAppContext().getFilesDir(), "ssLib");
                                File targetFile = new File(syslibDir, state.libName);
                                if (!targetFile.getParentFile().exists()) {
                                    targetFile.getParentFile().mkdirs();
                                }
                                // Extraction is repeated only when the copy is missing or its
                                // length differs from the entry's uncompressed size, so an
                                // unchanged copy is reused across runs.
                                if (!targetFile.exists() || targetFile.length() != entry.getSize()) {
                                    IoUtils.unzipEntry(apk, entry, targetFile);// 解压到files/ssLib目录
                                }
                                // The registry's state is replaced by the one parsed from the
                                // library file, and only non-null results are collected.
                                state = readPluginInfo(targetFile);
                                if (state != null) {
                                    pluginStates.add(state);
                                }
                            }
                        } else {
                            state = readPluginInfo(file);// 通过apk文件读取对应的插件内容
                            if (state != null) {
                                pluginStates.add(state);
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "getHostPluginAttibutes cost time " + (System.currentTimeMillis() - startTime) + " ms");
            return pluginStates;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     *    扫描插件安装目录中的base-1.apk，返回已安装的插件
     * @param registry 插件注册表
     * @param type 进程类型
     */
    private List<PluginState> scanInstalledPlugins(PluginRegistry registry, int type) {
        if (registry == null) {
            return Collections.emptyList();
        }

        List<PluginState> detectedPlugins = new ArrayList<PluginState>();
        String path = PluginDirs.getInstallDir();
        File pluginsFile = new File(path);
        // Cleaning runs first, so the search below sees only version-* and data entries in each
        // plugin directory.
        cleanOldVersions(pluginsFile);
        List<File> files = findBaseApks(pluginsFile);
        List<String> localNames = new ArrayList<String>();
        List<PluginState> registryPlugins = registry.getPluginsByType(type);
        for (PluginState state : registryPlugins) {
            if (state != null && !TextUtils.isEmpty(state.name)) {
                localNames.add(state.name);
            }
        }
        for (int i = 0; files != null && i < files.size(); i++) {
            File file = files.get(i);
            if (file != null && file.exists()) {
                boolean isEnableFile = false;
                for (String name : localNames) {
                    // Matching is a substring test on the whole path, so one registered name also
                    // accepts any path that merely contains it.
                    if (file.getPath() != null && file.getPath().contains(name)) {
                        isEnableFile = true;
                        break;
                    }
                }
                if (isEnableFile) {
                    PluginState state = readPluginInfo(file);
                    state.state = InstallState.INSTALL_FAILED;
                    // Only manifests that PluginInstallManager reports installed at this exact
                    // name and version are returned, marked INSTALLED. Others are dropped without
                    // deleting anything.
                    if (state != null
                            && PluginInstallManager.getInstance().isInstalled(state.name, state.version)) {
                        state.state = InstallState.INSTALLED;
                        detectedPlugins.add(state);
                    }
                }
            }
        }
        return detectedPlugins;
    }

    /**
     * 删除每个插件目录下除version-*和data以外的文件
     */
    private void cleanOldVersions(File pluginsFile) {
        if (pluginsFile != null && pluginsFile.exists()) {
            File[] versions = pluginsFile.listFiles();
            for (int i = 0; versions != null && i < versions.length; i++) {
                if (versions[i] != null && versions[i].exists()) {
                    // listFiles is called only for the filter's side effect. The filter deletes
                    // every entry except version-* and data and always returns false, so the
                    // returned array is empty and ignored.
                    versions[i].listFiles(new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {
                            if (pathname != null && pathname.getName() != null
                                    && !pathname.getName().startsWith("version-")) {
                                if(!pathname.getName().equals("data")){
                                    FileUtils.delete(pathname.getPath());
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        }

    }

    /**
     * Walks the tree depth first and collects files whose names end in base-1.apk from every
     * level. Returns null for a null or plain-file argument, and an empty list when nothing
     * matches.
     */
    public List<File> findBaseApks(File pluginsFile) {
        if (pluginsFile == null || pluginsFile.isFile()) {
            return null;
        }
        List<File> baseApks = new ArrayList<File>();
        File[] files = pluginsFile.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                List<File> subFiles = findBaseApks(files[i]);
                if (subFiles != null && subFiles.size() > 0) {
                    baseApks.addAll(subFiles);
                }
            } else if (files[i].isFile()) {
                if (files[i].getName().endsWith("base-1.apk")) {
                    baseApks.add(files[i]);
                }
            }
        }
        return baseApks;
    }

    /**
     *  扫描插件安装包目录中的插件文件，无效的文件会被删除
     */

    private List<PluginState> scanPluginFiles(PluginRegistry registry, int process) {
        if (registry == null) {
            return Collections.emptyList();
        }
        List<String> localNames = new ArrayList<String>();
        List<PluginState> plugins = registry.getPluginsByType(process);
        for (PluginState state : plugins) {
            if (state != null && !TextUtils.isEmpty(state.name)) {
                localNames.add(state.name);
            }
        }

        List<PluginState> states = new ArrayList<PluginState>();
        // listFiles returns null when the package directory is missing, and the loop then yields
        // an empty list.
        File[] files = new File(PluginDirs.getPackageDir()).listFiles();// 插件安装包路径
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            if (!(file.getName().endsWith(".apk")
                    || file.getName().endsWith(".so") || file.getName().endsWith(".zip")
                    || file.getName().endsWith(".rar") || file.getName().endsWith(".jar"))) {
                continue;
            }
            boolean isEnableFile = false;
            for (String name : localNames) {
                // Any .apk is accepted whatever its name, but only when the registry lists at
                // least one name. With no names the loop never runs and every file is skipped.
                if ((name != null && file.getName().startsWith(name)) || file.getName().endsWith(".apk")) {
                    isEnableFile = true;
                    break;
                }
            }
            if (isEnableFile) {// 有名称对应
               // Files that ApkUtils rejects are deleted from the package directory rather than
               // merely skipped.
               if(!ApkUtils.isValid(file.getPath())){
                   file.delete();
                   continue;
               }
                PluginState state = readPluginInfo(file);
                states.add(state);// 加入到state中
            }
        }
        return states;
    }

    /**
     *  通过DFS递归检查plugin的依赖，把结果保存到plugin.checkResult
     * @param processing 正在检查的插件
     * @param conflictGroups 相互依赖的插件组
     */
    public void checkDependencies(PluginState plugin, List<PluginState> pluginsList, List<PluginGroup> pluginGroups, PluginState hostAttributes, List<PluginState> processing, List<DependencyGraph> conflictGroups) {
        // Both final results return at once, so a plugin reached from several dependents or groups
        // is checked only once per run.
        if (plugin.checkResult == CheckResult.MATCHED) {
            return; // already checked
        }
        if (plugin.checkResult == CheckResult.UNMATCHED) {
            return; // already failed
        }
        // 1.判断plugin + host是否兼容
        if (!isCompatible(plugin, hostAttributes)) {
            plugin.checkResult = CheckResult.UNMATCHED;
            return;
        }
        // 2.强制安装或没有依赖插件时直接匹配
        if (plugin.forceInstall || plugin.requirements == null || plugin.requirements.size() == 0) {
            plugin.checkResult = CheckResult.MATCHED;
            return;
        }
        // processing is the current DFS path. Meeting a plugin already on it means the
        // dependencies form a cycle.
        processing.add(plugin);// 递归校验依赖的插件
        CheckResult checkResult = CheckResult.NOTCHECK;
        for (PluginRequirement requirement : plugin.requirements) {
            PluginGroup pluginGroup = null;
            for (PluginGroup group : pluginGroups) { // 找到group中符合的插件
                // A group is matched by the name of its first plugin, which holds for the whole
                // group since all its members share one name.
                if (requirement.name.equals(group.plugins.get(0).name)) {
                    pluginGroup = group;
                    break;
                }
            }
            boolean isDepFound = false;
            if (pluginGroup != null) {
                // Candidates are tried newest first. An UNMATCHED candidate in range lets the
                // search go on to the next one.
                for (PluginState state : pluginGroup.plugins) { // 在范围内找
                    if (isVersionInRange(state.version, requirement.minVersion, requirement.maxVersion)) {
                        if (processing.contains(state)) {
                            // A cycle back to a plugin still being checked cannot be settled yet,
                            // so both plugins go into a shared conflict graph and the result
                            // becomes UNCERTAIN.
                            checkResult = CheckResult.UNCERTAIN;// 依赖成环，state正在检查中
                            addConflictGroup(conflictGroups, plugin, state);// 发现冲突的时候使用
                            isDepFound = true;
                            break;
                        }
                        checkDependencies(state, pluginsList, pluginGroups, hostAttributes, processing, conflictGroups);// 检查依赖项
                        if (state.checkResult == CheckResult.MATCHED) {
                            isDepFound = true;
                            break; // found valid dependent plugin
                        } else if (state.checkResult == CheckResult.UNCERTAIN) {
                            checkResult = CheckResult.UNCERTAIN;
                            addConflictGroup(conflictGroups, plugin, state);
                            isDepFound = true;
                            break;
                        }
                    }
                }
            }
            if (!isDepFound) {// 在group中没有找到合适的依赖
                // The fallback checks the list passed in as pluginsList, which is the host
                // attribute list when called from selectPlugin.
                if (!isDependencySatisfied(pluginsList, requirement)) {
                    checkResult = CheckResult.UNMATCHED;
                    // One unmet requirement ends the loop, and UNMATCHED replaces any UNCERTAIN
                    // set by earlier requirements.
                    break;
                }
            }
        }
        // NOTCHECK surviving means every requirement was met. Example: two requirements, one met
        // by a MATCHED group member and one by the fallback list, give MATCHED.
        plugin.checkResult = (checkResult == CheckResult.NOTCHECK) ? CheckResult.MATCHED : checkResult;// 保存检查结果
        // The first conflict graph that contains this plugin is told through resolve once its
        // result is set. Only one graph is notified because addConflictGroup keeps each plugin in
        // at most one graph.
        for (DependencyGraph group : conflictGroups) {// 已经处理结束
            if (group.dependencies.contains(plugin)) {
                group.resolve(plugin);
                break;
            }
        }
        processing.remove(plugin);
    }

    public boolean isCompatible(PluginState plugin, PluginState hostAttributes) {
        try {
            // 1.判断宿主对于插件apk的兼容程度
            PluginState attr;
            // When the plugin forces install or no host attributes are given, the host's own
            // plugin.dps is read from assets instead.
            if ((plugin != null && plugin.forceInstall) || hostAttributes == null) {
                InputStream is = PluginApplication.getAppContext().getAssets().open("plugin.dps");// 读取宿主的plugin.dps
                attr = parseManifest(is);
            } else {
                attr = hostAttributes;
            }
            if (attr != null && attr.requirements != null && plugin!=null) {
                // The host's requirement list limits each named plugin to a version range. A
                // plugin outside its range is incompatible even before its own host requirement is
                // checked.
                for (PluginRequirement req : attr.requirements) {
                    if (req != null && TextUtils.equals(req.name, plugin.name)
                            && !isVersionInRange(plugin.version, req.minVersion, req.maxVersion)) {// 不兼容
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        if (plugin != null && plugin.requirement != null) {
            // 获取插件的宿主版本信息
            int hostVersionCode = 0;// 宿主版本信息
            // The host version comes from hostAttributes unless the plugin forces install or none
            // is given. It is then read from PackageManager and raised to the SS_VERSION_CODE
            // meta-data value if that is larger.
            if ((plugin == null || !plugin.forceInstall) && hostAttributes!=null) {
                hostVersionCode = hostAttributes == null ? 0 : hostAttributes.version;
            } else {
                try {
                    String packageName = PluginApplication.getAppContext().getPackageName();
                    PackageInfo pkg = PluginApplication.getAppContext().getPackageManager().getPackageInfo(
                            packageName, 0);// 宿主的版本信息
                    ApplicationInfo appInfo = PluginApplication.getAppContext().getPackageManager()
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);// 获取版本信息
                    hostVersionCode = pkg.versionCode;
                    if (appInfo.metaData != null && !appInfo.metaData.isEmpty()) {
                        hostVersionCode = Math.max(appInfo.metaData.getInt("SS_VERSION_CODE"),
                                hostVersionCode);
                    }
                } catch (Exception e) {
                    // A failed lookup leaves hostVersionCode at 0, which passes only when the
                    // requirement's minimum is 0 or below.
                    e.printStackTrace();
                }
            }

            // Example: a requirement of min 100 and max 0 with host 120 passes, because the 0
            // maximum sets no upper limit.
            return isVersionInRange(hostVersionCode, plugin.requirement.minVersion, plugin.requirement.maxVersion);
        }
        return true;
    }

    /**
     * check if requirement is satisfied by the first plugin with the same name in states
     */
    public boolean isDependencySatisfied(List<PluginState> states, PluginRequirement requirement) {
        // check plugin list dependency.
        PluginState matchedPlugin = null;
        // Only the first entry with the requirement's name is tested. A later same-named entry
        // that is in range is never considered.
        for (PluginState p : states) {
            if (p.name.equals(requirement.name)) {
                matchedPlugin = p;
                break;
            }
        }
        if (matchedPlugin != null
                && isVersionInRange(matchedPlugin.version, requirement.minVersion, requirement.maxVersion)) {
            return true;
        }
        return false;
    }

    private void addConflictGroup(List<DependencyGraph> conflictGroups, PluginState plugin, PluginState dependency) {
        // Collects every existing graph that already holds either plugin, so that the pair can
        // join or bridge them.
        List<DependencyGraph> myConflictGroups = new ArrayList<DependencyGraph>(2);
        for (DependencyGraph group : conflictGroups) {//已存在的相互依赖组
            if (group.dependencies.contains(plugin) || group.dependencies.contains(dependency)) {
                myConflictGroups.add(group);// 与conflictgroups相互依赖
            }
        }
        DependencyGraph mainGroup = null;
        // Every graph touching either one is merged, so a plugin never sits in two graphs. A single
        // existing graph is reused, none creates a new one, several are replaced by their merge.
        if (myConflictGroups.size() == 1) {
            mainGroup = myConflictGroups.get(0);
        } else {
            mainGroup = new DependencyGraph();
            if (myConflictGroups.isEmpty()) {
                conflictGroups.add(mainGroup);
            } else {
                for (DependencyGraph g : myConflictGroups) {
                    mainGroup.merge(g);
                    conflictGroups.remove(g);
                }
                conflictGroups.add(mainGroup);
            }
        }
        // Both ends of the edge are added to the chosen graph, so later cycles through either
        // plugin find it.
        mainGroup.add(plugin);// 并且相互依赖
        mainGroup.add(dependency);
    }


    public PluginState parseManifest(InputStream is) {
        String json = readText(is);
        // A PluginState is always returned. With null text or invalid JSON it keeps its default
        // fields.
        PluginState plugin = new PluginState();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                plugin.name = jo.optString("packageName");//插件包名
                plugin.version = jo.optInt("versionCode");//版本code
                plugin.forceInstall = jo.optBoolean("pluginKing");
                // verified is taken from shareRes and defaults to true when the key is absent.
                plugin.verified = jo.optBoolean("shareRes", true);
                JSONObject jhost = jo.optJSONObject("dependOnHost");// 依赖宿主
                if (jhost != null) {
                    if (plugin.requirement == null) {
                        plugin.requirement = new PluginRequirement();
                    }
                    plugin.requirement.name = jhost.optString("packageName");
                    // The minimum is the larger of versionCode and minVersionCode. For example, 10
                    // and 12 give 12. A missing maxVersionCode reads as 0, meaning no upper bound.
                    plugin.requirement.minVersion = Math.max(jhost.optInt("versionCode"),
                            jhost.optInt("minVersionCode"));
                    plugin.requirement.maxVersion = jhost.optInt("maxVersionCode");
                }
                JSONArray jplugins = jo.optJSONArray("dependOnPlugins");// 依赖插件列表信息（解析依赖列表）
                if (jplugins != null && jplugins.length() > 0) {
                    if (plugin.requirements == null) {
                        plugin.requirements = new ArrayList<PluginRequirement>();
                    }
                    for (int i = 0; i < jplugins.length(); i++) {
                        JSONObject jp = jplugins.optJSONObject(i);
                        if (jp != null) {
                            PluginRequirement req = new PluginRequirement();
                            req.name = jp.optString("packageName");
                            // Plugin requirements use the same rule: versionCode and
                            // minVersionCode are merged with max, and a missing maximum reads as
                            // 0.
                            req.minVersion = Math.max(jp.optInt("versionCode"), jp.optInt("minVersionCode"));
                            req.maxVersion = jp.optInt("maxVersionCode");
                            plugin.requirements.add(req);
                        }
                    }
                }
            } catch (Exception e) {
                // A parse failure partway through keeps the fields that were set before it.
                e.printStackTrace();
            }
        }
        return plugin;
    }

    public PluginState readPluginInfo(File apk) {
        if (apk != null && apk.exists()) {
            // The stream may be null when the archive has no plugin.dps, and the state is then
            // filled only from the package archive info below.
            InputStream is = openPluginManifest(apk.getPath());
            PluginState state = parseManifest(is);// 读取apk中的plugin.dps并解析
            state.sourcePath = apk.getPath();// 存储路径
            PackageInfo info = PluginApplication.getAppContext().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
            if (info != null) {
                // The manifest name wins when present. The version is the larger of the two, so a
                // manifest of 3 and a versionCode of 5 give 5.
                state.name = TextUtils.isEmpty(state.name) ? info.packageName : state.name;
                state.version = Math.max(info.versionCode, state.version);// 取两者中较大的版本号
            }
            // packageName always mirrors the final name, including when that name came from the
            // archive.
            state.packageName = state.name;
            return state;
        }
        return null;
    }

    /**
     *  通过apk路径读取其中plugin.dps的InputStream
     */
    private InputStream openPluginManifest(String apkPath) {
        try {
            // Uses reflection to build an AssetManager over the given APK path through
            // addAssetPath. Any failure, including a missing plugin.dps, returns null instead of
            // throwing.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method add = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            add.setAccessible(true);
            add.invoke(assetManager, apkPath);
            Resources r = new Resources(assetManager, PluginApplication.getAppContext().getResources()
                    .getDisplayMetrics(), null);
            return r.getAssets().open("plugin.dps");
        } catch (Exception e) {
            return null;
        }
    }

    private String readText(InputStream is) {
        String content = null;
        if (is != null) {
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                IoUtils.copy(is, os);
                // toString decodes the bytes with the platform default charset. A copy failure
                // leaves content null, so parseManifest returns an empty state.
                content = os.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 判断版本是否在范围内，maxVersion为0时不限上限
     */
    public boolean isVersionInRange(int version, int minVersion, int maxVersion) {
        // A maximum of 0 is replaced by the version itself, so only the minimum applies. Example:
        // version 8 with min 5 passes when the max is 0 but fails when the max is 7.
        if (maxVersion == 0) {
            maxVersion = version;
        }
        return version >= minVersion && version <= maxVersion;
    }
}
