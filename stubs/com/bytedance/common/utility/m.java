// Stand-in for the outside SDK UI helper com.bytedance.common.utility.m (screen size, toast).
package com.bytedance.common.utility;

import android.content.Context;
import android.widget.Toast;

public class m {
    /** Screen width in px. */
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in px. */
    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Shows a short toast; nothing for a null context or empty text. */
    public static void a(Context context, String text) {
        if (context == null || l.a(text)) return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
