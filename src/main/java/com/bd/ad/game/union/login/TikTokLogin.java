/*
 * Sends an authorization request through com.bytedance.sdk.open.aweme classes and keeps the
 * caller's callback, so later code can fetch it with getCallback and drop it with clearCallback.
 * The request names TikTokLoginEntryActivity as its entry class.
 */
package com.bd.ad.game.union.login;

import android.content.Context;

import com.bd.ad.game.union.login.activity.TikTokLoginEntryActivity;

public class TikTokLogin {

    public static final String TAG = "g";

    private static TikTokLogin instance;
    private LoginCallback callback;

    /**
     * Lazy double-checked singleton; the private constructor makes this the only way to get an
     * instance.
     */
    public static TikTokLogin getInstance() {
        if (instance == null) {
            synchronized (TikTokLogin.class) {
                if (instance == null) {
                    instance = new TikTokLogin();
                }
            }
        }
        return instance;
    }


    private TikTokLogin() {

    }

    /**
     * Replaces any stored callback before the request is sent, so only the latest login's callback
     * is kept.
     */
    public void login(Context context, LoginCallback callback) {
        this.callback = callback;
        com.bytedance.sdk.open.aweme.a_2.a(new com.bytedance.sdk.open.aweme.b_2("YOUR_CLIENT_KEY"));
        com.bytedance.sdk.open.aweme.authorize.b.a.a_2 request = new com.bytedance.sdk.open.aweme.authorize.b.a.a_2();

        request.d = "user_info";
        request.a = "ww";
        request.j = TikTokLoginEntryActivity.class.getName();
        com.bytedance.sdk.open.aweme.a_2.a(context, 1).a(request);
    }

    public LoginCallback getCallback() {
        return callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    public interface LoginCallback {
        void onSuccess(String code);

        void onError(int errorCode, String errMsg);
    }

}
