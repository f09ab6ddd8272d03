// Stand-in for the outside analytics SDK's v3 event logger com.ss.android.common.c.a (logs locally, no upload).
package com.ss.android.common.c;

import com.bytedance.common.utility.g;

import org.json.JSONObject;

public class a {
    public static void a(String event, JSONObject params) {
        g.b("AppLogV3", event + " " + params);
    }
}
