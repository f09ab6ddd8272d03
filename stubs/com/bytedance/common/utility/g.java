// Stand-in for the outside SDK logger com.bytedance.common.utility.g (a thin wrapper over android.util.Log).
package com.bytedance.common.utility;

import android.util.Log;

public class g {
    private static final String DEFAULT_TAG = "Logger";
    private static int level = Log.DEBUG;

    /** True when debug output is on. */
    public static boolean a() {
        return level <= Log.DEBUG;
    }

    /** Verbose. */
    public static void a(String msg) {
        a(DEFAULT_TAG, msg);
    }

    public static void a(String tag, String msg) {
        if (level <= Log.VERBOSE) Log.v(tag, String.valueOf(msg));
    }

    /** Debug. */
    public static void b(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    /** Warning. */
    public static void d(String tag, String msg) {
        if (level <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    /** Error. */
    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }
}
