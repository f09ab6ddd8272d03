/*
 * Static startup hooks with no state of their own: preInit has an empty body, and init makes two
 * registration calls, each built from the given context.
 */
package com.bd.ad.game.union.config;

import android.content.Context;

import com.bd.ad.game.union.push.ConfigUpdateListener;
import com.ss.android.common.applog.b;

/**
 * Starts the core SDKs: preInit runs in every process, init only in the main process.
 */
public class LoginSource {

    /**
     * Has no body, so calling it has no effect.
     */
    public static void preInit(Context context) {
    }

    /**
     * The network library gets the app's config, and AppLog config updates refresh the push config
     * through ConfigUpdateListener.
     */
    public static void init(Context context) {
        com.bytedance.ttnet.e.a(AppConfig.getInstance(context));
        b.a(new ConfigUpdateListener(context));
    }
}
