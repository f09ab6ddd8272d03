// Stand-in for the bdturing captcha manager (com.bytedance.bdturing.a_2).
// No slider is shown: a(Activity,int,b_2) answers the callback on the main thread, with a pass
// (ticket made from the config and the request) once initialised, otherwise with an error.
package com.bytedance.bdturing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private c_2 config;

    public static a_2 a() {
        return INSTANCE;
    }

    public a_2 a(c_2 config) {
        this.config = config;
        return this;
    }

    public void a(Activity activity, final int type, final b_2 callback) {
        final c_2 currentConfig = config;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (currentConfig == null) {
                    callback.a(-1);
                } else {
                    callback.a(0, currentConfig.appId + "-" + currentConfig.deviceId + "-" + type + "-" + System.currentTimeMillis(), null);
                }
            }
        });
    }
}
