/*
 * init creates the BadgeManager, registers PushDependency with f.a and starts MessageAppManager
 * with the given config. refreshPushConfig, reached from ConfigUpdateListener, passes a fresh map
 * through y.a to handleAppLogUpdate and then syncs and resets the badge. BadgeManager.init must
 * come first, because refreshPushConfig calls methods on BadgeManager.getInstance().
 */
package com.bd.ad.game.union.push;

import android.app.Application;
import android.content.Context;

import com.bd.ad.game.union.push.badge.BadgeManager;
import com.ss.android.common.applog.y;
import com.ss.android.message.b.j;
import com.ss.android.pushmanager.client.MessageAppManager;
import com.ss.android.pushmanager.f;

import java.util.HashMap;

public class PushInitializer {

    public void init(Application application, com.ss.android.pushmanager.c config) {
        // Sits outside the try, so an exception here is not caught and push setup is skipped.
        BadgeManager.init(application);
        try {
            f.a(PushDependency.getInstance());
            MessageAppManager.inst().initOnApplication(application, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static int getPushChannel(Context context) {
        return j.e(context);
    }

    public static void refreshPushConfig(Context context) {
        HashMap<String, String> extraUrlParams = new HashMap<>();
        y.a(extraUrlParams);
        MessageAppManager.inst().handleAppLogUpdate(context, extraUrlParams);
        BadgeManager.getInstance().syncBadge();
        BadgeManager.getInstance().resetBadge();
    }
}
