// Stand-in for the outside SDK URL builder com.bytedance.frameworks.baselib.network.b.g.g.
package com.bytedance.frameworks.baselib.network.b.g;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class g {
    private final String url;
    private final StringBuilder query = new StringBuilder();

    public g(String url) {
        this.url = url;
    }

    /** Appends key=value, both URL-encoded. */
    public g a(String key, String value) {
        if (query.length() > 0) query.append('&');
        query.append(encode(key)).append('=').append(encode(value));
        return this;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The URL with the added parameters. */
    @Override
    public String toString() {
        if (query.length() == 0) return url;
        String sep = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        return url + sep + query;
    }
}
