// Stand-in for the outside update SDK's config class com.bytedance.ad.videotool.upgrade.h.
package com.bytedance.ad.videotool.upgrade;

public abstract class h {
    /** Runs the update check off the main thread. */
    public interface a {
        void a(Runnable runnable);
    }

    /** App id. */
    public String b;
    /** App name. */
    public String c;
    /** Version name. */
    public String d;
    /** Update version code. */
    public String e;
    /** Channel. */
    public String f;
    public a h;

    /** Device id. */
    public abstract String a();

    /** Install id. */
    public abstract String b();
}
