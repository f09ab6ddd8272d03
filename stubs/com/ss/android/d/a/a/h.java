// Stand-in for the downloader SDK's settings provider (com.ss.android.d.a.a.h).
package com.ss.android.d.a.a;

import org.json.JSONObject;

public interface h {
    JSONObject a();
}
