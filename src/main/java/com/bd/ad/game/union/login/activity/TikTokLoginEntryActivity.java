/*
 * Turns an authorization response from the launching intent into a TikTokLogin callback. onCreate
 * gets authApi from a_2.a(this, 1) and hands it the intent with this activity as receiver of the a
 * overloads; a result reaches the registered callback, which is cleared before the activity
 * finishes.
 */
package com.bd.ad.game.union.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bd.ad.game.union.login.TikTokLogin;
import com.bd.ad.game.union.view.ToastHelper;
import com.bytedance.sdk.open.aweme.a.a;
import com.bytedance.sdk.open.aweme.a.b;
import com.bytedance.sdk.open.aweme.a_2;

public class TikTokLoginEntryActivity extends Activity implements a {

    b authApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authApi = a_2.a(this, 1);
        authApi.a(getIntent(), this);
    }

    @Override
    public void a(Intent intent) {
        // Only a message is shown here; the activity is not finished.
        ToastHelper.makeText(this, "\u7cfb\u7edf\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_LONG).show();
    }

    @Override
    public void a(com.bytedance.sdk.open.aweme.c.c.b response) {
        // Only responses whose a() is 2 are handled; others leave the activity open without
        // reaching the callback. For type 2, b() chooses success with field a or an error from
        // fields d and e.
        if (response.a() == 2) {
            com.bytedance.sdk.open.aweme.authorize.b.a.b authResponse = (com.bytedance.sdk.open.aweme.authorize.b.a.b) response;
            if (response.b()) {
                handleLoginSuccess(authResponse.a);
            } else {
                handleLoginError(authResponse.d, authResponse.e);
            }
        }
    }

    @Override
    public void a(com.bytedance.sdk.open.aweme.c.c.a request) {

    }


    private void handleLoginSuccess(String code) {
        TikTokLogin.LoginCallback callback = TikTokLogin.getInstance().getCallback();
        // Without a registered callback the result is dropped, and the activity still finishes.
        if (callback != null) callback.onSuccess(code);
        finishLogin();
    }

    private void handleLoginError(int errCode, String errorMsg) {

        TikTokLogin.LoginCallback callback = TikTokLogin.getInstance().getCallback();
        if (callback != null) callback.onError(errCode, errorMsg);
        finishLogin();
    }

    private void finishLogin() {
        TikTokLogin.getInstance().clearCallback();
        finish();
    }
}
