/*
 * Every lookup first goes through scan. Under the object's lock, scan parses any selected plugin
 * not yet in the packages map and feeds its manifest intent filters to the four resolvers. Data is
 * therefore built lazily and only grows until removePackage drops a package. Explicit component
 * lookups go by package name, then class name. Implicit intent queries go through the resolvers
 * and come back sorted by filter priority. Plugin state checks read the registry directly without
 * parsing anything.
 */
package com.bytedance.frameworks.plugin.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.bytedance.frameworks.plugin.PluginApplication;
import com.bytedance.frameworks.plugin.core.PluginDirs;
import com.bytedance.frameworks.plugin.model.PluginInfo;
import com.bytedance.frameworks.plugin.model.PluginState;
import com.bytedance.frameworks.plugin.util.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The plugin package service over the registry's selected plugins, those with a source file.
 * Package and component info come from each plugin apk, parsed once on first use; intent queries
 * go through IntentResolvers filled from the intent filters of the apk's manifest.
 */
public class PluginPackageManagerService implements PluginPackageManagerApi {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Decides which plugins exist. It is shared with the plugin-init thread, so its contents can
     * grow while the service is in use.
     */
    private final PluginRegistry registry;
    /**
     * Parsed PackageInfo per package name. An entry here means parsing was attempted, so its
     * filters will not be added a second time.
     */
    private final Map<String, PackageInfo> packages = new HashMap<String, PackageInfo>();
    /**
     * One resolver per component kind. addIntentFilters picks the one a filter goes into from the
     * enclosing manifest tag.
     */
    private final ComponentResolver activities = new ComponentResolver();
    private final ComponentResolver services = new ComponentResolver();
    private final ComponentResolver receivers = new ComponentResolver();
    private final ComponentResolver providers = new ComponentResolver();

    public PluginPackageManagerService(PluginRegistry registry) {
        this.registry = registry;
    }

    private PluginState getSelected(String packageName) {
        // A null name or an unknown package gives null, and so does a registered plugin whose
        // sourcePath is empty.
        PluginState state = packageName == null ? null : registry.getPlugin(packageName);
        return state != null && !TextUtils.isEmpty(state.sourcePath) ? state : null;
    }

    private List<PluginState> getSelectedPlugins() {
        List<PluginState> selected = new ArrayList<PluginState>();
        for (Iterator<PluginState> it = registry.snapshotIterator(); it.hasNext(); ) {
            PluginState state = it.next();
            // Only plugins with a source path count as selected, the same rule as getSelected.
            if (!TextUtils.isEmpty(state.sourcePath)) {
                selected.add(state);
            }
        }
        return selected;
    }

    /**
     * Parses every selected plugin not parsed yet and returns the parsed packages.
     */
    private synchronized Map<String, PackageInfo> scan() {
        // Parses only packages not cached yet, so calls after the first cost one pass over the
        // registry.
        for (PluginState state : getSelectedPlugins()) {
            if (!packages.containsKey(state.packageName)) {
                parse(state);
            }
        }
        // Returns the cached map itself, not a copy.
        return packages;
    }

    /**
     * Called only from scan, so it runs under the same lock that guards packages and the
     * resolvers.
     */
    private void parse(PluginState state) {
        // A single call gets activities, services, receivers, providers and meta-data from the
        // archive.
        PackageInfo info = PluginApplication.getAppContext().getPackageManager().getPackageArchiveInfo(state.sourcePath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        // An unreadable archive is not cached, so every later scan tries it again.
        if (info == null) {
            return;
        }
        if (info.applicationInfo != null) {
            // Points the application's source paths at the plugin apk, so anything reading
            // applicationInfo finds the file.
            info.applicationInfo.sourceDir = state.sourcePath;
            info.applicationInfo.publicSourceDir = state.sourcePath;
        }
        // Cached before the manifest is read, so a failure below still keeps the package info but
        // adds no intent filters.
        packages.put(state.packageName, info);
        try {
            // addAssetPath is hidden, so it is called through reflection. The cookie it returns
            // selects this apk's AndroidManifest.xml for the parser.
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
            int cookie = (Integer) addAssetPath.invoke(assets, state.sourcePath);
            XmlResourceParser parser = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
            try {
                addIntentFilters(info, parser);
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the binary manifest once as a small state machine. A component start tag selects the
     * component and its resolver, and an intent-filter start tag opens a filter for that
     * component. Action, category and data tags add to the open filter, and the intent-filter end
     * tag hands it to the resolver.
     */
    private void addIntentFilters(PackageInfo info, XmlResourceParser parser) throws Exception {
        ComponentInfo component = null;
        ComponentResolver resolver = null;
        ComponentFilter filter = null;
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            String tag = parser.getName();
            if (type == XmlPullParser.END_TAG) {
                if ("intent-filter".equals(tag) && filter != null) {
                    resolver.addFilter(filter);
                    filter = null;
                }
                continue;
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // Read for every start tag. For component, action and category tags it holds the
            // android:name value.
            String name = parser.getAttributeValue(ANDROID_NS, "name");
            if ("activity".equals(tag)) {
                component = findComponent(info.activities, className(info.packageName, name));
                resolver = activities;
            } else if ("service".equals(tag)) {
                component = findComponent(info.services, className(info.packageName, name));
                resolver = services;
            } else if ("receiver".equals(tag)) {
                component = findComponent(info.receivers, className(info.packageName, name));
                resolver = receivers;
            } else if ("provider".equals(tag)) {
                component = findComponent(info.providers, className(info.packageName, name));
                resolver = providers;
            } else if ("intent-filter".equals(tag)) {
                // A component missing from the parsed PackageInfo gets no filter, so its action,
                // category and data tags are skipped.
                filter = component == null ? null : new ComponentFilter(component);
                if (filter != null) {
                    // Priority defaults to 0 when the attribute is absent.
                    filter.setPriority(parser.getAttributeIntValue(ANDROID_NS, "priority", 0));
                }
            } else if (filter != null && "action".equals(tag)) {
                filter.addAction(name);
            } else if (filter != null && "category".equals(tag)) {
                filter.addCategory(name);
            } else if (filter != null && "data".equals(tag)) {
                String scheme = parser.getAttributeValue(ANDROID_NS, "scheme");
                String host = parser.getAttributeValue(ANDROID_NS, "host");
                String mimeType = parser.getAttributeValue(ANDROID_NS, "mimeType");
                // Each data attribute is added on its own, so one data tag can add a scheme, an
                // authority and a type at once.
                if (scheme != null) {
                    filter.addDataScheme(scheme);
                }
                if (host != null) {
                    // The port may be null when only a host is given.
                    filter.addDataAuthority(host, parser.getAttributeValue(ANDROID_NS, "port"));
                }
                if (mimeType != null) {
                    filter.addDataType(mimeType);
                }
            }
        }
    }

    /**
     * Expands manifest class names against the package. With package com.x, both .Main and Main
     * become com.x.Main, while org.y.Main stays as it is.
     */
    private static String className(String packageName, String name) {
        if (name == null) {
            return null;
        }
        if (name.startsWith(".")) {
            return packageName + name;
        }
        return name.indexOf('.') < 0 ? packageName + "." + name : name;
    }

    private static <T extends ComponentInfo> T findComponent(T[] components, String className) {
        // A null array is treated as empty.
        for (int i = 0; components != null && i < components.length; i++) {
            if (components[i].name.equals(className)) {
                return components[i];
            }
        }
        return null;
    }

    private ComponentInfo findComponent(String className) {
        // Searches every parsed package in map order, checking activities, services, receivers and
        // providers in turn, and returns the first class-name match.
        for (PackageInfo info : scan().values()) {
            ComponentInfo component = findComponent(info.activities, className);
            if (component == null) {
                component = findComponent(info.services, className);
            }
            if (component == null) {
                component = findComponent(info.receivers, className);
            }
            if (component == null) {
                component = findComponent(info.providers, className);
            }
            if (component != null) {
                return component;
            }
        }
        return null;
    }

    private PackageInfo getPackage(String packageName) {
        // A null name gives null without scanning; otherwise a scan runs first.
        return packageName == null ? null : scan().get(packageName);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> list = queryActivities(intent, resolvedType, flags);
        // Takes the first query result, which is the highest-priority match because the resolver
        // sorts by priority.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> list = queryServices(intent, resolvedType, flags);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {
        for (PackageInfo info : scan().values()) {
            for (int i = 0; info.providers != null && i < info.providers.length; i++) {
                String authority = info.providers[i].authority;
                // An authority attribute may hold several authorities separated by semicolons, so
                // a provider with a;b matches either a or b.
                if (authority != null && Arrays.asList(authority.split(";")).contains(name)) {
                    return info.providers[i];
                }
            }
        }
        return null;
    }

    private List<ResolveInfo> query(ComponentResolver resolver, Intent intent, String resolvedType, int flags) {
        // scan runs first so that every selected plugin's filters are in the resolver before it is
        // queried.
        scan();
        // Only the MATCH_DEFAULT_ONLY bit of flags is passed on, as a boolean. The last argument 0
        // is the userId that toResult later receives.
        return resolver.queryIntent(intent, resolvedType, (flags & PackageManager.MATCH_DEFAULT_ONLY) != 0, 0);
    }

    @Override
    public List<ResolveInfo> queryActivities(Intent intent, String resolvedType, int flags) {
        ComponentName component = intent.getComponent();
        // An explicit component bypasses the filters. The result is that one component, or an
        // empty list if no plugin declares it, never null.
        if (component != null) {
            ActivityInfo info = getActivityInfo(component, flags);
            return info == null ? new ArrayList<ResolveInfo>() : toList(ComponentResolver.toResolveInfo(info));
        }
        return query(activities, intent, resolvedType, flags);
    }

    @Override
    public List<ResolveInfo> queryServices(Intent intent, String resolvedType, int flags) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            ServiceInfo info = getServiceInfo(component, flags);
            return info == null ? new ArrayList<ResolveInfo>() : toList(ComponentResolver.toResolveInfo(info));
        }
        return query(services, intent, resolvedType, flags);
    }

    @Override
    public List<ResolveInfo> queryReceivers(Intent intent, String resolvedType, int flags) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            ActivityInfo info = getReceiverInfo(component, flags);
            return info == null ? new ArrayList<ResolveInfo>() : toList(ComponentResolver.toResolveInfo(info));
        }
        return query(receivers, intent, resolvedType, flags);
    }

    @Override
    public List<ResolveInfo> queryProviders(Intent intent, String resolvedType, int flags) {
        // Providers have no explicit-component path here; every query goes through the filters.
        return query(providers, intent, resolvedType, flags);
    }

    private static List<ResolveInfo> toList(ResolveInfo info) {
        List<ResolveInfo> list = new ArrayList<ResolveInfo>(1);
        list.add(info);
        return list;
    }

    /**
     * Providers of the given process (any when null) that carry the given meta-data key (any when
     * null).
     */
    @Override
    public List<ProviderInfo> queryContentProviders(String processName, String metaData, int flags) {
        List<ProviderInfo> result = new ArrayList<ProviderInfo>();
        for (PackageInfo info : scan().values()) {
            for (int i = 0; info.providers != null && i < info.providers.length; i++) {
                ProviderInfo provider = info.providers[i];
                // Both conditions must hold, so a provider without meta-data fails whenever a key
                // is asked for.
                if ((processName == null || processName.equals(provider.processName))
                        && (metaData == null || provider.metaData != null && provider.metaData.containsKey(metaData))) {
                    result.add(provider);
                }
            }
        }
        return result;
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags) {
        // Looks only inside the named package, unlike getComponentFlags, which searches every
        // package by class name.
        PackageInfo info = getPackage(component.getPackageName());
        return info == null ? null : findComponent(info.providers, component.getClassName());
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags) {
        PackageInfo info = getPackage(component.getPackageName());
        return info == null ? null : findComponent(info.services, component.getClassName());
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags) {
        PackageInfo info = getPackage(component.getPackageName());
        return info == null ? null : findComponent(info.receivers, component.getClassName());
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {
        PackageInfo info = getPackage(packageName);
        return info == null ? null : info.applicationInfo;
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags) {
        PackageInfo info = getPackage(component.getPackageName());
        return info == null ? null : findComponent(info.activities, component.getClassName());
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) {
        return getPackage(packageName);
    }

    /**
     * Plugins run in the host's process, so a known plugin reports the host's uid; -1 otherwise.
     */
    @Override
    public int getPackageUid(String packageName) {
        return hasPackage(packageName) ? PluginApplication.getAppContext().getApplicationInfo().uid : -1;
    }

    @Override
    public int getPackageFlags(String packageName, boolean componentList, int flags) {
        ApplicationInfo info = getApplicationInfo(packageName, flags);
        return info == null ? 0 : info.flags;
    }

    /**
     * The flags of the plugin component with the given class name, or 0 if no plugin declares it.
     */
    @Override
    public int getComponentFlags(String className, int flags) {
        // Receivers are ActivityInfo, so their flags come from the first branch.
        ComponentInfo component = findComponent(className);
        if (component instanceof ActivityInfo) {
            return ((ActivityInfo) component).flags;
        } else if (component instanceof ServiceInfo) {
            return ((ServiceInfo) component).flags;
        } else if (component instanceof ProviderInfo) {
            return ((ProviderInfo) component).flags;
        }
        return 0;
    }

    @Override
    public boolean hasPackage(String packageName) {
        return getSelected(packageName) != null;
    }

    @Override
    public List<String> getPackageNames() {
        List<String> names = new ArrayList<String>();
        for (PluginState state : getSelectedPlugins()) {
            names.add(state.packageName);
        }
        return names;
    }

    /**
     * A plugin counts as running once ACTIVED.
     */
    @Override
    public boolean isPackageRunning(String packageName) {
        PluginState state = getSelected(packageName);
        return state != null && state.state == PluginState.InstallState.ACTIVED;
    }

    @Override
    public boolean isPackageAvailable(String packageName) {
        PluginState state = getSelected(packageName);
        // Checks the file on disk, so a deleted apk makes a selected plugin unavailable.
        return state != null && new File(state.sourcePath).exists();
    }

    @Override
    public boolean isPackageLoaded(String packageName) {
        PluginState state = getSelected(packageName);
        // Depends on the state codes being ordered, so any state at or past RESOLVED counts as
        // loaded.
        return state != null && state.state.getCode() >= PluginState.InstallState.RESOLVED.getCode();
    }

    @Override
    public boolean hasNoPlugins() {
        // Also true before the plugin-init thread has added anything.
        return getSelectedPlugins().isEmpty();
    }

    /**
     * Drops the plugin from the registry and the parsed data, and deletes its file and install
     * directory.
     */
    @Override
    public synchronized void removePackage(String packageName) {
        PluginState state = getSelected(packageName);
        if (state == null) {
            return;
        }
        // Taking the plugin out of the registry keeps later scans from parsing it again.
        registry.removePlugin(packageName);
        packages.remove(packageName);
        // Every resolver is cleared, since a package may have filters in any of them.
        for (ComponentResolver resolver : new ComponentResolver[]{activities, services, receivers, providers}) {
            resolver.removePackage(packageName);
        }
        FileUtils.delete(state.sourcePath);
        // The install directory is keyed by plugin name, not by package name.
        FileUtils.delete(new File(PluginDirs.getInstallDir(), state.name).getPath());
    }

    @Override
    public List<String> getLoadedPackageNames() {
        List<String> names = new ArrayList<String>();
        for (PluginState state : getSelectedPlugins()) {
            if (isPackageLoaded(state.packageName)) {
                names.add(state.packageName);
            }
        }
        return names;
    }

    @Override
    public PluginInfo getPluginRecord(String packageName) {
        return getSelected(packageName);
    }

    /**
     * A running plugin falls back to RESOLVED.
     */
    @Override
    public void stopPlugin(String packageName) {
        PluginState state = getSelected(packageName);
        // Only ACTIVED changes; a plugin in any other state is left as it is.
        if (state != null && state.state == PluginState.InstallState.ACTIVED) {
            state.state = PluginState.InstallState.RESOLVED;
        }
    }

    /**
     * Resets the runtime state of every plugin to PENDING.
     */
    @Override
    public void clearPluginState() {
        for (PluginState state : getSelectedPlugins()) {
            // Only the in-memory state changes; parsed data and files stay as they are.
            state.state = PluginState.InstallState.PENDING;
        }
    }

    @Override
    public String getPluginDir() {
        return PluginDirs.getInstallDir();
    }

    @Override
    public List<PluginInfo> getPluginRecords() {
        // A new list, so callers can change it without touching the registry.
        return new ArrayList<PluginInfo>(getSelectedPlugins());
    }

    /**
     * The package of the plugin declaring the given component class, or the argument unchanged.
     */
    @Override
    public String resolvePackageName(String componentName) {
        ComponentInfo component = findComponent(componentName);
        // If plugin p declares com.x.Main, this returns p's package name. An unknown class returns
        // com.x.Main itself.
        return component == null ? componentName : component.packageName;
    }

    /**
     * An intent filter declared by a plugin component.
     */
    static final class ComponentFilter extends IntentFilter {
        /**
         * The component the filter came from; results built from the filter point back to it.
         */
        final ComponentInfo component;

        ComponentFilter(ComponentInfo component) {
            this.component = component;
        }
    }

    /**
     * Keeps its own list of added filters so removePackage can find every filter of a package.
     */
    static final class ComponentResolver extends IntentResolver<ComponentFilter, ResolveInfo> {
        private final List<ComponentFilter> filters = new ArrayList<ComponentFilter>();

        @Override
        protected void addFilter(ComponentFilter filter) {
            super.addFilter(filter);
            filters.add(filter);
        }

        void removePackage(String packageName) {
            // Iterates a copy because matching filters are removed from the list during the loop.
            for (ComponentFilter filter : new ArrayList<ComponentFilter>(filters)) {
                if (matchesPackage(packageName, filter)) {
                    removeFilter(filter);
                    filters.remove(filter);
                }
            }
        }

        @Override
        protected boolean matchesPackage(String pkgName, ComponentFilter filter) {
            // A filter belongs to a package when its component's packageName equals the given
            // name.
            return pkgName.equals(filter.component.packageName);
        }

        @Override
        protected ComponentFilter[] newArray(int size) {
            return new ComponentFilter[size];
        }

        /**
         * A filter found in more than one index is returned once.
         */
        @Override
        protected boolean shouldAcceptFilter(ComponentFilter filter, List<ResolveInfo> dest) {
            for (ResolveInfo info : dest) {
                if (info.filter == filter) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected ResolveInfo toResult(ComponentFilter filter, int match, int userId) {
            // Each result is a new ResolveInfo, so callers may change it without touching other
            // results. Its filter, priority and match come from the filter matched.
            ResolveInfo info = toResolveInfo(filter.component);
            info.filter = filter;
            info.priority = filter.getPriority();
            info.match = match;
            return info;
        }

        @Override
        protected void sortResults(List<ResolveInfo> results) {
            Collections.sort(results, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo r1, ResolveInfo r2) {
                    // Sorts by descending priority, so priorities 0 and 5 come out as 5 then 0.
                    // The sort is stable, so equal priorities keep their order.
                    return r2.priority - r1.priority;
                }
            });
        }

        /**
         * Puts the component in the field for its type. Anything that is not a service or a
         * provider, receivers included, goes into activityInfo.
         */
        static ResolveInfo toResolveInfo(ComponentInfo component) {
            ResolveInfo info = new ResolveInfo();
            if (component instanceof ServiceInfo) {
                info.serviceInfo = (ServiceInfo) component;
            } else if (component instanceof ProviderInfo) {
                info.providerInfo = (ProviderInfo) component;
            } else {
                info.activityInfo = (ActivityInfo) component;
            }
            return info;
        }
    }
}
