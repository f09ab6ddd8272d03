// Stand-in for the outside push SDK's dependency interface com.ss.android.pushmanager.d (implemented by PushDependency).
package com.ss.android.pushmanager;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import org.json.JSONObject;

public interface d {
    /** Logs an event. */
    void a(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson);

    String a(Context context, String url);

    Pair<String, String> b();

    Pair<String, String> c();

    Pair<String, String> d();

    com.ss.android.push.b<String, String, String> e();

    com.ss.android.message.e f();

    /** A notification was clicked; body is the message JSON. */
    void a(Context context, int type, String body, int from, String extra);

    /** Logs a v3 event. */
    void a(String event, JSONObject params);

    boolean a(Activity activity);

    void a(Context context);

    void a(Context context, String trackUrl, JSONObject location);
}
