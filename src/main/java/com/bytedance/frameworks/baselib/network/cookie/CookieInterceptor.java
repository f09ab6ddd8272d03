/*
 * Bridges OkHttp calls to the default java.net CookieHandler. Before the call proceeds, the
 * request headers go to the handler, and any Cookie, Cookie2 or X-SS-Cookie values it returns are
 * added to a rebuilt request. Afterwards the response headers go back to the handler for storage,
 * under the same request URI. Without a default handler, requests pass through unchanged.
 */
package com.bytedance.frameworks.baselib.network.cookie;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;

public class CookieInterceptor implements Interceptor {
    public CookieInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        URI uri = request.url().uri();
        // Read once, so the same handler, or null, governs both loading and saving.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        if (cookieHandler != null) {
            try {
                Map<String, List<String>> headers = new HashMap<>();
                Headers headersObj = request.headers();
                if (headersObj != null) {
                    Set<String> names = headersObj.names();
                    if (names != null) {
                        for (String name : names) {
                            headers.put(name, headersObj.values(name));
                        }
                    }
                }

                Map<String, List<String>> cookieHeaders = null;

                try {
                    cookieHeaders = cookieHandler.get(uri, headers);
                } catch (IOException e) {
                    // A load failure is only logged, and the request goes out without added
                    // cookies; resolve("/...") keeps the scheme and host but hides the path.
                    Platform.get().log(Platform.WARN, "Loading cookies failed for " + uri.resolve("/..."), e);
                }

                if (cookieHeaders != null && cookieHeaders.size() > 0) {
                    Request.Builder builder = request.newBuilder();

                    for (Map.Entry<String, List<String>> entry : cookieHeaders.entrySet()) {
                        String key = entry.getKey();
                        StringBuilder joined = new StringBuilder();
                        // Since && binds tighter than ||, an entry is skipped when its key is none
                        // of the three cookie names or when its value list is empty.
                        if (!"X-SS-Cookie".equalsIgnoreCase(key) && !"Cookie".equalsIgnoreCase(key)
                                && !"Cookie2".equalsIgnoreCase(key) || entry.getValue().isEmpty()) {
                            continue;
                        }

                        // Join all values of a cookie header into one "; "-separated header value
                        int i = 0;
                        // Values ["a=1", "b=2"] join to "a=1; b=2"; the counter keeps the
                        // separator off the first value.
                        for (String value : entry.getValue()) {
                            if (i > 0) {
                                joined.append("; ");
                            }

                            joined.append(value);
                            i++;
                        }
                        // addHeader appends, so a cookie header already on the request stays
                        // alongside this one.
                        builder.addHeader(key, joined.toString());
                    }

                    // Reassigned only after every entry is added, so any Throwable earlier leaves
                    // the original request in place.
                    request = builder.build();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Response response = chain.proceed(request);
        if (cookieHandler != null) {
            try {
                Map<String, List<String>> headers = new HashMap<>();
                Headers headersObj = response.headers();
                if (headersObj != null) {
                    Set<String> names = headersObj.names();
                    if (names != null) {
                        for (String key : names) {
                            headers.put(key, headersObj.values(key));
                        }
                    }
                }

                try {
                    cookieHandler.put(uri, headers);
                } catch (IOException e) {
                    Platform.get().log(Platform.WARN, "Saving cookies failed for " + uri.resolve("/..."), e);
                }
            } catch (Throwable e) {
                // Failures while saving are printed and swallowed, so the response is still
                // returned.
                e.printStackTrace();
            }
        }

        return response;
    }
}
