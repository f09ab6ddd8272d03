/*
 * Gathers the plugin states another plugin depends on and settles one combined match result for
 * all of them. add and merge fill the set, and resolve then reads and overwrites the checkResult
 * of every member, so the set should be complete before resolve runs.
 */
package com.bytedance.frameworks.plugin.model;

import java.util.HashSet;
import java.util.Set;

public class DependencyGraph {
    /**
     * HashSet relies on PluginInfo.equals and hashCode, so two states with equal name and version
     * count once even if their other fields differ.
     */
    public Set<PluginState> dependencies = new HashSet<PluginState>();

    public void merge(DependencyGraph graph) {
        dependencies.addAll(graph.dependencies);
    }

    public void add(PluginState plugin) {
        dependencies.add(plugin);
    }

    /**
     * Returns true only when no dependency is UNMATCHED or NOTCHECK; null and UNCERTAIN count as
     * resolved, and an empty set yields true unless the plugin itself is UNMATCHED.
     */
    public boolean resolve(PluginState plugin) {
        if (plugin.checkResult == PluginState.CheckResult.UNMATCHED) {
            for (PluginState dep : dependencies) {
                dep.checkResult = PluginState.CheckResult.UNMATCHED;
            }
            return false;
        }

        // Determine whether all dependencies are resolved
        boolean allResolved = true;
        for (PluginState dep : dependencies) {
            if (dep.checkResult == PluginState.CheckResult.UNMATCHED) {
                allResolved = false;
                break;
            } else if (dep.checkResult == PluginState.CheckResult.NOTCHECK) {
                // Returns without marking anything, so the dependencies keep their current results
                // until resolve is called again.
                return false;
            }
        }

        // Mark every dependency with the combined result.
        for (PluginState dep : dependencies) {
            // For example, with deps {MATCHED, UNMATCHED}, allResolved is false and both become
            // UNMATCHED.
            dep.checkResult = allResolved ? PluginState.CheckResult.MATCHED : PluginState.CheckResult.UNMATCHED;
        }
        return allResolved;
    }

}
