// Stand-in for the outside SDK interface com.ss.android.a_2 (receives app-log config JSON; looked up
// through com.bytedance.frameworks.b.a.d).
package com.ss.android;

import android.content.Context;

import org.json.JSONObject;

public interface a_2 {
    void a(Context context, JSONObject json);
}
