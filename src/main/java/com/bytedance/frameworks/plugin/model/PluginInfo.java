/*
 * Holds a plugin's name and version, and lets them be sent across process boundaries through a
 * Parcel. Two instances are equal when both name and version match, and hashCode uses the same two
 * fields so hash-based collections agree with equals.
 */
package com.bytedance.frameworks.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginInfo implements Parcelable {

    public String name;
    public int version;

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other corrupts the read.
     */
    protected PluginInfo(Parcel in) {
        name = in.readString();
        version = in.readInt();
    }

    public PluginInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(version);
    }

    public static final Creator<PluginInfo> CREATOR = new Creator<PluginInfo>() {
        @Override
        public PluginInfo createFromParcel(Parcel in) {
            return new PluginInfo(in);
        }

        @Override
        public PluginInfo[] newArray(int size) {
            return new PluginInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a PluginInfo never equals a
        // subclass instance, even with the same name and version.
        if (o == null || getClass() != o.getClass()) return false;

        PluginInfo that = (PluginInfo) o;

        if (version != that.version) return false;
        // Two null names are treated as equal.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // For example, a null name with version 3 hashes to 31 * 0 + 3 = 3.
        result = 31 * result + version;
        return result;
    }
}
