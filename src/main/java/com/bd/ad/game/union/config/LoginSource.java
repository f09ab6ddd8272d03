package com.bd.ad.game.union.config;

import android.content.Context;

import com.bd.ad.game.union.push.ConfigUpdateListener;
import com.ss.android.common.applog.b;

/**
 * Starts the core SDKs: preInit runs in every process, init only in the main process.
 */
public class LoginSource {

    /**
     * The network layer is used by every process, so it gets its config here.
     */
    public static void preInit(Context context) {
        com.bytedance.ttnet.e.a(AppConfig.getInstance(context));
    }

    /**
     * AppLog config updates refresh the push config through ConfigUpdateListener.
     */
    public static void init(Context context) {
        b.a(new ConfigUpdateListener(context));
    }
}
