package com.bd.ad.game.union.download;

import com.ss.android.d.a.a.j;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.q;

public class HttpHelper {
    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Both timeouts are 60 * 1000 = 60000 ms, i.e. 60 seconds.
        builder.a(60 * 1000L, TimeUnit.MILLISECONDS);
        builder.b(60 * 1000L, TimeUnit.MILLISECONDS);
        builder.a(true);
        return builder.a();
    }

    public static void sendGet(String key, j serverLogCallback) throws IOException {
        // Uses a default client, not createClient, so the 60-second settings above do not apply
        // here.
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder()
                .a(key);
        Request request = builder.b();
        Response resp = client.newCall(request).a();
        // A missing response or body reaches the callback as a null Throwable. I/O errors are
        // thrown to the caller instead.
        if (resp != null && resp.g() != null) {
            serverLogCallback.a(resp.g().f());
        } else {
            serverLogCallback.a((Throwable) null);
        }
    }

    public static void sendPost(String url, Map<String, Object> paramMap, j serverLogCallback) throws IOException {
        // A null map sends an empty form.
        if (paramMap == null)
            paramMap = new HashMap<>();
        OkHttpClient client = createClient();
        q.a builder = new q.a();
        for (Map.Entry<String, Object> param : paramMap.entrySet()) {
            // Values must be String or null. Null becomes an empty string, and any other type
            // throws ClassCastException.
            builder.a(param.getKey(), param.getValue() == null ? "" : (String) param.getValue());
        }
        q formBody = builder.a();
        Request request = new Request.Builder()
                .a(url)
                .a(formBody)
                .b();

        Response resp = client.newCall(request).a();
        if (resp != null && resp.g() != null) {
            serverLogCallback.a(resp.g().f());
        } else {
            serverLogCallback.a((Throwable) null);
        }
    }
}
