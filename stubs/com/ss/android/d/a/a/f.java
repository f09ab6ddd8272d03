// Stand-in for the downloader SDK's network factory for its small GET/POST requests (com.ss.android.d.a.a.f).
package com.ss.android.d.a.a;

import java.util.Map;

public interface f {
    void a(String method, String url, Map<String, Object> params, j callback);
}
