/*
 * Holds one process-wide badge helper built by init from a context, and exposes a
 * CompositePushListener for PushDependency. Lifecycle calls map onto d.a().a(context, clear):
 * resetBadge and onResume pass true, and onPause passes false. getInstance only reads the field,
 * so it returns null until init has run, and a second init keeps the first context.
 */
package com.bd.ad.game.union.push.badge;

import android.content.Context;

import com.bd.ad.game.union.push.listener.CompositePushListener;
import com.bytedance.common.utility.g;
import com.ss.android.message.e;
import com.ss.android.newmedia.redbadge.d;

public class BadgeManager {
    private Context context;
    private e listener;
    public static BadgeManager instance;

    public static void init(Context context) {
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null) {
                    instance = new BadgeManager(context);
                }
            }
        }
    }

    public static BadgeManager getInstance() {
        if (instance == null) {
            g.b("push_wrap", "RedBadgerManager == null");
        }
        return instance;
    }

    public BadgeManager(Context context) {
        this.context = context;

        listener = new CompositePushListener();
    }


    public void syncBadge() {
    }

    public void resetBadge() {
        applyBadgeState(true);
    }

    public void onStop() {

    }

    private void applyBadgeState(boolean clear) {
        d.a().a(context, clear);
    }

    public e getListener() {
        return listener;
    }

    public void updateRedBadge(Context context) {
        // Uses the context passed in, not the one stored at construction.
        d.a().a(context);
    }

    public void onResume() {
        resetBadge();
    }

    public void onPause() {
        applyBadgeState(false);
    }
}
