// Stand-in for the outside SDK WebSettings helper com.bytedance.common.b.b (zoom controls).
package com.bytedance.common.b;

import android.webkit.WebSettings;

public class b {
    /** Shows or hides the on-screen zoom controls. */
    public static void a(WebSettings settings, boolean show) {
        if (settings != null) settings.setDisplayZoomControls(show);
    }
}
