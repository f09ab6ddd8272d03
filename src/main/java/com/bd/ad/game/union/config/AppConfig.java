/*
 * Implements d_2 by answering each callback from the stored application context, by passing the
 * call on to other components, or with fixed values. getInstance lazily builds one shared instance
 * under double-checked locking on a volatile field, so later calls ignore their context argument.
 * Integer and string settings are read, and typed maps are written, through
 * MultiProcessSharedProvider.
 */
package com.bd.ad.game.union.config;

import android.content.Context;
import android.location.Address;

import com.bytedance.frameworks.b.a.d;
import com.bytedance.ttnet.d_2;
import com.ss.android.a_2;
import com.ss.android.common.applog.v;
import com.ss.android.common.util.MultiProcessSharedProvider;
import com.ss.android.common.util.g;

import java.util.Map;

import org.json.JSONObject;

public class AppConfig implements d_2 {
    private final Context appContext;

    private static volatile AppConfig instance;

    public AppConfig(Context context) {
        // Keeping the application context rather than the one passed in avoids holding an Activity
        // for the life of the shared instance.
        appContext = context.getApplicationContext();
    }

    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Context a() {
        return appContext;
    }

    @Override
    public void a(Context context, JSONObject json) {
        // When d.a yields no a_2, the call does nothing and the JSON is dropped.
        a_2 applog = d.a(a_2.class);
        if (applog != null) {
            applog.a(context, json);
        }
    }

    @Override
    public Address b(Context context) {
        return com.ss.android.common.d.b.a(context).a();
    }

    @Override
    public String a(int maxLength, String url) throws Exception {
        // maxLength is ignored and -1 (no limit) is always passed instead.
        return g.a(-1, url);
    }

    @Override
    public int a(Throwable throwable, String[] out) {
        return v.a(throwable, out);
    }

    @Override
    public void a(String tag, JSONObject json) {
        com.bytedance.article.common.b.b.a(tag, json);
    }

    @Override
    public int a(Context context, String key, int defValue) {
        return MultiProcessSharedProvider.b(context).a(key, defValue);
    }

    @Override
    public String a(Context context, String key, String defValue) {
        return MultiProcessSharedProvider.b(context).a(key, defValue);
    }

    @Override
    public void a(Context context, Map<String, ?> map) {
        // Any Throwable raised while writing is caught and dropped, so this method never throws to
        // its caller.
        try {
            MultiProcessSharedProvider.a editor = MultiProcessSharedProvider.a(context);
            // A null map writes nothing and skips editor.b() entirely.
            if (map != null) {
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    Object value = entry.getValue();
                    // Only Integer, Long, Float, Boolean and String values are written, and any
                    // other value, a null one included, is skipped. For example, {"n": 3, "x":
                    // 1.5} writes only n, because 1.5 autoboxes as a Double.
                    if (value instanceof Integer) {
                        editor.a(entry.getKey(), ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        editor.a(entry.getKey(), ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        editor.a(entry.getKey(), ((Float) value).floatValue());
                    } else if (value instanceof Boolean) {
                        editor.a(entry.getKey(), ((Boolean) value).booleanValue());
                    } else if (value instanceof String) {
                        editor.a(entry.getKey(), (String) value);
                    }
                }
                editor.b();
            }
        } catch (Throwable unused) {

        }
    }

    @Override
    public String[] c() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        return new String[]{
                "dm.toutiao.com",
                "dm.bytedance.com",
                "dm.pstatp.com"
        };
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public String d() {
        return ".snssdk.com";
    }

    @Override
    public String e() {
        return "ib";
    }
}
