/*
 * Runs blocking OkHttp requests and hands the outcome to a j callback: the body text when a
 * response with a body arrives, otherwise a null Throwable. An IOException is thrown to the caller
 * instead of being passed to the callback.
 */
package com.bd.ad.game.union.download;

import com.ss.android.d.a.a.j;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

public class HttpHelper {
    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 60 * 1000 ms gives a 60-second limit for both connecting and reading.
        builder.connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(60 * 1000L, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    public static void sendGet(String url, j serverLogCallback) throws IOException {
        // A default client is used here, so the 60-second timeouts and the retry setting from
        // createClient do not apply to GET.
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder()
                .url(url);
        Request request = builder.build();
        Response resp = client.newCall(request).execute();
        if (resp != null && resp.body() != null) {
            // The status code is not checked, so any status with a body, 404 included, takes this
            // success path.
            serverLogCallback.a(resp.body().string());
        } else {
            serverLogCallback.a((Throwable) null);
        }
    }

    public static void sendPost(String url, Map<String, Object> paramMap, j serverLogCallback) throws IOException {
        if (paramMap == null)
            paramMap = new HashMap<>();
        OkHttpClient client = createClient();
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> param : paramMap.entrySet()) {
            // A null value posts as an empty field; for example, {"a": null} posts "a=". A
            // non-String value fails the cast with a ClassCastException, which escapes to the
            // caller.
            builder.add(param.getKey(), param.getValue() == null ? "" : (String) param.getValue());
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Response resp = client.newCall(request).execute();
        if (resp != null && resp.body() != null) {
            serverLogCallback.a(resp.body().string());
        } else {
            serverLogCallback.a((Throwable) null);
        }
    }
}
