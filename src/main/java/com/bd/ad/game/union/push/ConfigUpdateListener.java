/*
 * Both b.e callbacks, with or without the boolean, end in PushInitializer.refreshPushConfig with
 * the context captured at construction; the boolean argument is ignored.
 */
package com.bd.ad.game.union.push;

import android.content.Context;

import com.bytedance.common.utility.g;
import com.ss.android.common.applog.b;

public class ConfigUpdateListener implements b.e {

    /**
     * Held for this listener's lifetime and passed unchanged to refreshPushConfig on each
     * callback.
     */
    private Context context;

    public ConfigUpdateListener(Context context) {
        this.context = context;
    }

    @Override
    public void a() {
        g.b("MessageConfig", "onConfigUpdate");
        pushConfig();
    }

    @Override
    public void a(boolean isDidReady) {
        g.b("MessageConfig", "onRemoteConfigUpdate");
        pushConfig();
    }

    private void pushConfig() {
        g.b("MessageConfig", "tryConfigPush");
        PushInitializer.refreshPushConfig(context);
    }
}
