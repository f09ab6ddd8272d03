/*
 * request returns right after enqueuing. The task posts the form, reduces the JSON reply to either
 * a success body or an ApiException, and calls one ApiCallback method on the task's own thread.
 */
package com.bd.ad.game.union.net;

import com.bd.ad.game.union.AbsApplication;
import com.ss.android.e.a.a.c;

import java.util.List;

import org.json.JSONObject;

/**
 * Posts a form on the request queue and hands back the raw body of a reply whose message is
 * "success". Any other reply, or a failed request, becomes an ApiException; its detail is the
 * body, if one came back.
 */
public class ApiClient {
    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void request(final String url, final List<c> params, final ApiCallback callback) {
        new QueueTask() {
            @Override
            public void run() {
                String body = null;
                ApiException error;
                try {
                    body = NetworkClient.executePost(url, params, null);
                    JSONObject json = new JSONObject(body);
                    String message = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if ("success".equals(message)) {
                        error = null;
                    } else if ("error".equals(message) && data != null) {
                        error = new ApiException(data.optInt("error_code"), data.optString("error_msg"));
                    } else {
                        error = new ApiException(json.optInt("code"), message);
                    }
                } catch (Exception e) {
                    // Network failures and unparsable bodies land here. body is still null when
                    // the post itself failed, so the detail is then null.
                    error = new ApiException(SslUtils.getErrorCode(AbsApplication.getInstance(), e), e.getMessage());
                }
                // The callbacks run after the try, so an exception thrown inside them is not
                // caught here and never turns into a failure callback.
                if (error == null) {
                    callback.onSuccess(body);
                } else {
                    error.setDetail(body);
                    callback.onFailure(error);
                }
            }
        }.enqueue();
    }
}
