/*
 * Sends the two login requests to the server as POST tasks built on HttpTasks. requestLogin trades
 * an authorization code for a LoginUser through LoginRequestTask, whose parseResponse writes
 * either the parsed user or an error code back into the LoginRequestData it was given. autoLogin
 * posts a saved user's open_id and token instead. Each task gets the held context, the caller's
 * message handler, a URL from UrlConfig and a data object, and starts with enqueue().
 */
package com.bd.ad.game.union.login.request;

import android.content.Context;

import com.bd.ad.game.union.api.HttpTasks;
import com.bd.ad.game.union.net.SslUtils;
import com.bd.ad.game.union.api2.UrlConfig;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.request.model.LoginParams;
import com.bd.ad.game.union.login.request.model.LoginRequestData;
import com.bd.ad.game.union.login.request.model.PhoneLoginParams;
import com.bytedance.common.utility.b.d;
import com.ss.android.common.applog.y;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequester extends HttpTasks {

    /**
     * Only the application context is held, and weakly, so the requester keeps no Activity passed
     * to the constructor alive.
     */
    private WeakReference<Context> contextRef;

    public LoginRequester(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public void requestLogin(d msgHandler, String code, LoginParams.LoginType loginType) {
        new LoginRequestTask(contextRef.get(), msgHandler, UrlConfig.authorizedLoginUrl, code, new LoginRequestData(loginType)).enqueue();
    }

    /**
     * Checks the saved user's token at autoLoginUrl. The reply reaches msgHandler as a
     * PhoneLoginParams; codes 10000, 10001 and 10010 mean the login has expired.
     */
    public void autoLogin(d msgHandler, final LoginUser user) {
        // PhoneLoginParams has a protected constructor and lives in another package, so this empty
        // anonymous subclass is what lets it be created here; its typeCode is 0.
        new PostTask<PhoneLoginParams>(contextRef.get(), msgHandler, UrlConfig.autoLoginUrl, new PhoneLoginParams() {}) {
            @Override
            protected Map<String, String> buildParams(PhoneLoginParams data) {
                Map<String, String> params = new HashMap<>();
                params.put("device_id", y.a());
                params.put("open_id", user.userId);
                params.put("auto_login_token", user.token);
                params.put("app_id", "YOUR_APP_ID");
                return params;
            }

            @Override
            protected void parseResponse(JSONObject json, PhoneLoginParams data) {
            }
        }.enqueue();
    }

    /**
     * Supplies the client_key parameter: only LOGIN_TYPE_DY has a key, and every other type yields
     * null, which the HashMap in buildParams stores as a null value.
     */
    private static String getClientKey(LoginParams.LoginType loginType) {
        switch (loginType) {
            case LOGIN_TYPE_DY:
                return "YOUR_DOUYIN_CLIENT_KEY";
            default:
                return null;
        }
    }

    /**
     * Being static, a queued task holds no reference to the LoginRequester that created it.
     */
    private static class LoginRequestTask extends PostTask<LoginRequestData> {

        private String code;
        private Context context;

        LoginRequestTask(Context context, d msgHandler, String url, String code, LoginRequestData data) {
            super(context, msgHandler, url, data);
            this.code = code;
            this.context = context;
        }

        @Override
        protected Map<String, String> buildParams(LoginRequestData data) {
            Map<String, String> params = new HashMap<>();
            params.put("device_id", y.a());
            params.put("code", code);
            // The enum's wire name is what the server sees, for example DOUYIN_AUTH for
            // LOGIN_TYPE_DY.
            params.put("login_type", data.loginType.getWireName());
            params.put("app_id", "YOUR_APP_ID");
            //noinspection ConstantConditions
            params.put("client_key", getClientKey(data.loginType));
            return params;
        }

        @Override
        protected void parseResponse(JSONObject json, LoginRequestData data) {
            // Any exception from parsing, not only JSON errors, is turned into data.code by
            // SslUtils using the context, and data.user then keeps its earlier value, null for a
            // fresh request.
            try {
                data.user = LoginUser.fromJson(json);
            } catch (Exception e) {
                data.code = SslUtils.getErrorCode(context, e);
            }
        }

    }

}
