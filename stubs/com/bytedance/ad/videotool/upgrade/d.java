// Stand-in for the outside update SDK's callback holder com.bytedance.ad.videotool.upgrade.d.
package com.bytedance.ad.videotool.upgrade;

public final class d {
    /** Result of an update check, delivered on the main thread. */
    public interface a {
        /** No update, or the check could not be made. */
        void a();

        /** An update is available. */
        void b();
    }
}
