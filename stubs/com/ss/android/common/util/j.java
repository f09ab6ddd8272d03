// Stand-in for the outside SDK app helper com.ss.android.common.util.j.
package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;

public class j {
    /** The launch intent of the package, or null if it has none. */
    public static Intent a(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
