// Stand-in for the outside SDK monitor logger com.bytedance.article.common.b.b (logs locally, no upload).
package com.bytedance.article.common.b;

import com.bytedance.common.utility.g;

import org.json.JSONObject;

public class b {
    public static void a(String type, JSONObject json) {
        g.b("MonitorLog", type + " " + json);
    }
}
