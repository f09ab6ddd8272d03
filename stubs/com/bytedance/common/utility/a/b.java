// Stand-in for the outside SDK manifest helper com.bytedance.common.utility.a.b (reads <meta-data>).
package com.bytedance.common.utility.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class b {
    /** The int value of the application's <meta-data> named key, 0 when absent or not a number. */
    public static int a(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            if (value instanceof Number) return ((Number) value).intValue();
            if (value != null) return Integer.parseInt(value.toString().trim());
        } catch (Exception ignored) {
        }
        return 0;
    }
}
