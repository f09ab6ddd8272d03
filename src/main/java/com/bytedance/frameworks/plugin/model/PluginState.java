/*
 * Extends the name-and-version plugin record with runtime data: source location, install state,
 * load policy, priority, requirements and the dependency check result. mergeFrom combines two
 * records describing the same plugin by keeping set values here and filling the unset ones from
 * the other. Equality and hashing still come from PluginInfo, so only name and version identify a
 * state in sets and maps.
 */
package com.bytedance.frameworks.plugin.model;

import android.text.TextUtils;

import java.util.List;

public class PluginState extends PluginInfo {

    public String packageName;

    /**
     * Starts true; mergeFrom can only turn it to false.
     */
    public boolean verified = true;

    public String sourcePath;

    /**
     * File name of a host-bundled plugin in the host's lib directory.
     */
    public String libName;
    /**
     * Runtime state of plugin
     */
    public volatile InstallState state = InstallState.PENDING;
    /**
     * When to load a plugin. Default is {@link LoadPolicy#LAZY}
     */
    public LoadPolicy installPolicy = LoadPolicy.LAZY;

    public int priority;

    public boolean forceInstall;

    /**
     * Tag of a plugin
     */
    public Object tag;

    /**
     * Requirement of a plugin
     */
    public PluginRequirement requirement;
    public List<PluginRequirement> requirements;

    /**
     * Codes run 1 to 8 in declaration order.
     */
    public enum InstallState {
        PENDING(1),

        INSTALLING(2),

        INSTALL_FAILED(3),

        INSTALLED(4),

        RESOLVING(5),

        RESOLVE_FAILED(6),

        RESOLVED(7),

        ACTIVED(8);

        InstallState(int code) {
            this.code = code;
        }

        private int code;

        public int getCode() {
            return code;
        }
    }

    public enum LoadPolicy {
        LAZY,
        RIGHTNOW
    }

    /**
     * The result of check of plugin dependency
     */
    public enum CheckResult {
        NOTCHECK,
        MATCHED,
        UNMATCHED,
        UNCERTAIN
    }
    /**
     * Starts as null rather than NOTCHECK, which DependencyGraph.resolve treats like a resolved
     * value.
     */
    public CheckResult checkResult;

    /**
     * Fills fields that are still unset here from the other state.
     */
    public void mergeFrom(PluginState other) {
        if (TextUtils.isEmpty(this.name) && !TextUtils.isEmpty(other.name)) {
            this.name = other.name;
        }
        // For example, this version 0 and other version 5 gives 5, while this version 2 stays 2.
        if (this.version == 0 && this.version != other.version) {
            this.version = other.version;
        }
        if (TextUtils.isEmpty(this.packageName) && !TextUtils.isEmpty(other.packageName)) {
            this.packageName = other.packageName;
        }
        if (TextUtils.isEmpty(this.sourcePath) && !TextUtils.isEmpty(other.sourcePath)) {
            this.sourcePath = other.sourcePath;
        }
        // Only a positive priority is taken, so a negative one on the other state is ignored.
        if (this.priority == 0 && other.priority > 0) {
            this.priority = other.priority;
        }
        // Merging only moves forceInstall to true and verified to false, so a required install or
        // a failed verification survives the merge.
        if (!this.forceInstall && other.forceInstall) {
            this.forceInstall = other.forceInstall;
        }
        if (this.verified && !other.verified) {
            this.verified = other.verified;
        }
        if (this.requirement == null && other.requirement != null) {
            this.requirement = other.requirement;
        }
        if (this.requirements == null && other.requirements != null) {
            this.requirements = other.requirements;
        }
        // A state that has already moved past PENDING keeps its own value.
        if (this.state == InstallState.PENDING && other.state != InstallState.PENDING) {
            this.state = other.state;
        }
        // The policy can only change from LAZY to RIGHTNOW, never back.
        if (this.installPolicy != other.installPolicy && other.installPolicy == LoadPolicy.RIGHTNOW) {
            this.installPolicy = other.installPolicy;
        }
    }
}
