/*
 * Names a plugin together with a minimum and maximum version.
 */
package com.bytedance.frameworks.plugin.model;

public class PluginRequirement {
    public String name;
    public int minVersion;
    public int maxVersion;
}
