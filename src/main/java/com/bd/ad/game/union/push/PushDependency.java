/*
 * Implements d by returning per-channel id/key pairs, BadgeManager's listener, and handlers that
 * forward events or open a tapped notification. PushInitializer.init registers the single instance
 * through f.a before starting MessageAppManager. A click body is parsed as JSON into a push body
 * and sent through MessageHandler.createIntent, so a click opens DeepLinkActivity with the same
 * intent MessageHandler's own override builds.
 */
package com.bd.ad.game.union.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.bd.ad.game.union.push.badge.BadgeManager;
import com.bytedance.common.utility.g;
import com.ss.android.common.applog.b;
import com.ss.android.message.e;
import com.ss.android.pushmanager.d;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDependency implements d {
    /**
     * Each id goes out paired with the key of the same channel; b, c, d and e return channels one,
     * two, four and five.
     */
    private String channelOneId = "YOUR_CHANNEL_ONE_APP_ID";
    private String channelOneKey = "YOUR_CHANNEL_ONE_APP_KEY";
    private String channelTwoId = "YOUR_CHANNEL_TWO_APP_ID";
    private String channelTwoKey = "YOUR_CHANNEL_TWO_APP_KEY";
    private String channelThreeId = "YOUR_CHANNEL_THREE_APP_ID";
    private String channelThreeKey = "YOUR_CHANNEL_THREE_APP_KEY";
    private String channelFourId = "YOUR_CHANNEL_FOUR_APP_ID";
    private String channelFourKey = "YOUR_CHANNEL_FOUR_APP_KEY";
    private String channelFiveId = "YOUR_CHANNEL_FIVE_APP_ID";
    private String channelFiveKey = "YOUR_CHANNEL_FIVE_APP_KEY";

    private static PushDependency instance;

    /**
     * The null check outside the lock skips synchronizing once the instance exists. The check
     * inside the lock stops two threads that both saw null from each creating an object.
     */
    public static PushDependency getInstance() {
        if (instance == null) {
            synchronized (PushDependency.class) {
                if (instance == null) {
                    instance = new PushDependency();
                }
            }
        }
        return instance;
    }

    @Override
    public void a(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson) {
        b.b(context, category, tag, label, value, extValue, extJson);
    }

    @Override
    public String a(Context context, String url) {
        // The url is returned unchanged, with nothing added.
        return url;
    }

    @Override
    public Pair<String, String> b() {
        return new Pair<>(channelOneId, channelOneKey);
    }

    @Override
    public Pair<String, String> c() {
        return new Pair<>(channelTwoId, channelTwoKey);
    }

    @Override
    public Pair<String, String> d() {
        return new Pair<>(channelFourId, channelFourKey);
    }

    @Override
    public com.ss.android.push.b<String, String, String> e() {
        // Built by com.ss.android.push.b.a from channel five's id and key plus the fixed string
        // qqinvite.
        return com.ss.android.push.b.a(channelFiveId, channelFiveKey,
                "qqinvite");
    }

    @Override
    public e f() {
        // Requires BadgeManager.init to have run, since getInstance returns null before it;
        // PushInitializer.init calls it before registering this object.
        return BadgeManager.getInstance().getListener();
    }

    /**
     * The body argument is parsed as the JSON push body. Invalid JSON is printed and
     * no activity is started.
     */
    @Override
    public void a(Context context, int pushType, String body, int enterNotificationType, String pushExtra) {
        g.b("MessageDepend",
                "onClickNotPassThroughNotification() called with: context = " + context + ", type = [$type], obj = [$obj], from = [$from], extra = [$extra]");
        try {
            JSONObject jsonObject = new JSONObject(body);
            com.ss.android.newmedia.message.a pushBody = new com.ss.android.newmedia.message.a(jsonObject);
            // createIntent never returns null, so the check does not change the outcome; a JSON
            // error skips both the intent and startActivity.
            Intent intent = MessageHandler.createIntent(context, pushBody);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(String event, JSONObject params) {
        g.b("MessageDepend",
                "onEventV3() called with: eventName; = " + event + ", jsonObject = " + params);
        com.ss.android.common.c.a.a(event, params);
    }

    @Override
    public boolean a(Activity activity) {
        g.b("MessageDepend", "canShowHWResolveErrorDialog() activity" + activity);
        // Answers true for any activity.
        return true;
    }

    @Override
    public void a(Context context) {
    }

    @Override
    public void a(Context context, String trackUrl, JSONObject location) {

    }
}
