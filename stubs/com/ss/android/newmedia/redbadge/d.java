// Stand-in for the outside launcher-badge helper com.ss.android.newmedia.redbadge.d (no launcher badge API; logs).
package com.ss.android.newmedia.redbadge;

import android.content.Context;

import com.bytedance.common.utility.g;

public class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public void a(Context context) {
        g.b("RedBadge", "update badge for " + context.getPackageName());
    }

    /** true: the app is in front, its badge is cleared; false: it left the front, the badge counts again. */
    public void a(Context context, boolean clear) {
        g.b("RedBadge", (clear ? "clear" : "count") + " badge for " + context.getPackageName());
    }
}
