/*
 * One lazily built OkHttpClient serves every request through execute. execute adds caller headers,
 * runs the call synchronously on the calling thread and returns the body as text under a byte cap.
 * executeGet puts the common params into the URL query itself, while executePost sends the form
 * pairs unchanged. The first getClient call also installs a process-wide CookieManager when no
 * default handler exists.
 */
package com.bd.ad.game.union.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.bd.ad.game.union.AbsApplication;
import com.bytedance.frameworks.baselib.network.cookie.CookieInterceptor;
import com.bytedance.frameworks.baselib.network.error.ErrorCodeException;
import com.ss.android.common.applog.y;
import com.ss.android.e.a.a.c;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's one HTTP client, built on OkHttp. Every request carries the common params, the shared
 * cookies and the platform TLS config; JSON bodies are gzipped. Non-2xx replies throw
 * ErrorCodeException. HttpTasks calls the statics, the account SDK adapter the instance.
 */
public class NetworkClient {
    /**
     * Body cap in bytes, 200 × 1024, used by executePost and the short executeGet.
     */
    private static final int MAX_LENGTH = 204800;
    private static NetworkClient instance;
    private static OkHttpClient client;

    public enum NetworkType {
        NONE,
        WIFI,
        MOBILE,
        OTHER
    }

    /**
     * Lazy singleton; the instance has no fields, since requests go through the static client.
     */
    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                // Any other transport, such as ethernet, is OTHER.
                return NetworkType.OTHER;
        }
    }

    /**
     * Cookies live in the process-wide CookieHandler, so the account SDK calls and ApiClient share
     * one session.
     */
    static synchronized OkHttpClient getClient() {
        if (client == null) {
            // An existing default handler is kept, so the cookies it already holds stay in use.
            if (CookieHandler.getDefault() == null) {
                CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            }
            SslUtils.SslConfig sslConfig = SslUtils.createSocketConfig();
            // Built once and then reused. Application interceptors run in the order added: cookie,
            // then query, then gzip.
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
                    .hostnameVerifier(SslUtils.hostnameVerifier)
                    .addInterceptor(new CookieInterceptor())
                    .addInterceptor(new QueryInterceptor())
                    .addInterceptor(new GzipInterceptor())
                    .build();
        }
        return client;
    }

    /**
     * Adds the device params (device id, platform, OS version) and the app params (aid, name,
     * version, channel); empty values are left out.
     */
    public static void appendCommonParams(List<c> params, boolean withDevice, boolean withApp) {
        if (withDevice) {
            addParam(params, "device_id", y.a());
            addParam(params, "device_platform", "android");
            addParam(params, "os_version", Build.VERSION.RELEASE);
        }
        AbsApplication app = AbsApplication.getInstance();
        // Without an application instance the app params are skipped, even when withApp is true.
        if (withApp && app != null) {
            addParam(params, "aid", String.valueOf(app.d()));
            addParam(params, "app_name", app.c());
            addParam(params, "version_code", String.valueOf(app.g()));
            addParam(params, "version_name", app.f());
            addParam(params, "channel", app.e());
        }
    }

    private static void addParam(List<c> params, String name, String value) {
        // Null or empty values are dropped, so a missing device id sends no device_id key at all.
        if (!TextUtils.isEmpty(value)) {
            params.add(new c(name, value));
        }
    }

    /**
     * The two flags choose the common params added to the query, as in appendCommonParams.
     */
    public static String executeGet(int maxLength, String url, boolean withDevice, boolean withApp, List<c> headers) throws IOException {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL; that exception is
        // unchecked and is not an IOException.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        List<c> params = new ArrayList<>();
        appendCommonParams(params, withDevice, withApp);
        for (c param : params) {
            // Appended after any query already in the URL; an existing parameter with the same
            // name is not replaced.
            urlBuilder.addQueryParameter(param.a(), param.b());
        }
        return execute(new Request.Builder().url(urlBuilder.build()), headers, maxLength);
    }

    public static String executeGet(String url, List<c> headers) throws IOException {
        return executeGet(MAX_LENGTH, url, true, true, headers);
    }

    /**
     * Sends the pairs as a form; QueryInterceptor adds the common params.
     */
    public static String executePost(String url, List<c> form, List<c> headers) throws IOException {
        return execute(new Request.Builder().url(url).post(RequestBodyUtils.fromPairs(form)), headers, MAX_LENGTH);
    }

    private static String execute(Request.Builder builder, List<c> headers, int maxLength) throws IOException {
        if (headers != null) {
            for (c header : headers) {
                // addHeader keeps earlier values, so a repeated name sends that header more than
                // once.
                builder.addHeader(header.a(), header.b());
            }
        }
        // try-with-resources closes the response on every path, including both throws, which
        // releases the connection.
        try (Response response = getClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new ErrorCodeException(response.code(), response.message());
            }
            ResponseBody body = response.body();
            // request(n) returns true once n bytes are buffered, so a body of exactly maxLength
            // bytes passes and one more byte fails; with 204800, a 204801-byte body throws.
            if (body.source().request(maxLength + 1L)) {
                throw new IOException("response longer than " + maxLength + " bytes");
            }
            // Decoded with the charset from Content-Type, or UTF-8 when none is given.
            return body.string();
        }
    }
}
