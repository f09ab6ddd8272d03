// Stand-in for the outside analytics SDK's activity hooks and ids com.ss.android.common.applog.y.
// The device and install ids are made once on this device and kept in SharedPreferences; no network.
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.bytedance.common.utility.g;

import java.security.SecureRandom;
import java.util.Map;

public class y {
    private static final String PREFS = "applog_stats";
    private static volatile String deviceId;
    private static volatile String installId;

    /** Activity created: loads (or first makes) the ids and tells the listeners. */
    public static void a(Context context) {
        boolean loaded;
        synchronized (y.class) {
            if (deviceId != null) return;
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String did = sp.getString("device_id", null);
            String iid = sp.getString("install_id", null);
            loaded = did != null && iid != null;
            if (!loaded) {
                SecureRandom random = new SecureRandom();
                did = String.valueOf(random.nextLong() & Long.MAX_VALUE);
                iid = String.valueOf(random.nextLong() & Long.MAX_VALUE);
                sp.edit().putString("device_id", did).putString("install_id", iid).apply();
            }
            deviceId = did;
            installId = iid;
        }
        com.ss.android.deviceregister.d.a(deviceId, installId, loaded);
        b.notifyConfigUpdate();
    }

    /** Activity resumed. */
    public static void b(Context context) {
        g.b("AppLog", "onResume " + context.getClass().getSimpleName());
    }

    /** Activity paused. */
    public static void c(Context context) {
        g.b("AppLog", "onPause " + context.getClass().getSimpleName());
    }

    /** The device id, null before a(Context). */
    public static String a() {
        return deviceId;
    }

    /** The install id, null before a(Context). */
    public static String c() {
        return installId;
    }

    /** Adds the common request parameters that are known. */
    public static void a(Map<String, String> params) {
        if (params == null) return;
        if (deviceId != null) params.put("device_id", deviceId);
        if (installId != null) params.put("iid", installId);
        if (b.i() != 0) params.put("aid", String.valueOf(b.i()));
        params.put("device_platform", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_type", Build.MODEL);
    }
}
