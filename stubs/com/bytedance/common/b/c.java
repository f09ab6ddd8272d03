// Stand-in for the outside SDK WebSettings helper com.bytedance.common.b.c (API-level-guarded toggle).
package com.bytedance.common.b;

import android.os.Build;
import android.webkit.WebSettings;

public class c {
    /** From Lollipop on, lets secure pages load mixed content in compatibility mode, or forbids it. */
    public static void a(WebSettings settings, boolean allow) {
        if (settings != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(allow ? WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }
}
