// Stand-in for the Douyin open SDK's API object (com.bytedance.sdk.open.aweme.a.b).
// No Douyin app: authorize opens the caller's entry activity at once with an auth code made from the request;
// handleIntent turns that intent back into the auth response.
package com.bytedance.sdk.open.aweme.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class b {
    private static final String EXTRA_TYPE = "aweme_stub_type";
    private static final String EXTRA_CODE = "aweme_stub_code";
    private static final String EXTRA_ERROR_CODE = "aweme_stub_error_code";
    private static final String EXTRA_ERROR_MSG = "aweme_stub_error_msg";

    private final Context context;
    private final String clientKey;

    public b(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
    }

    /** Authorize: returns false when the request names no entry activity. */
    public boolean a(com.bytedance.sdk.open.aweme.authorize.b.a.a_2 request) {
        if (request == null || TextUtils.isEmpty(request.j)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), request.j);
        intent.putExtra(EXTRA_TYPE, 2);
        if (TextUtils.isEmpty(clientKey)) {
            intent.putExtra(EXTRA_ERROR_CODE, -1);
            intent.putExtra(EXTRA_ERROR_MSG, "client key not set");
        } else {
            intent.putExtra(EXTRA_CODE, clientKey + "." + request.d + "." + request.a);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** handleIntent: passes the response carried by intent to handler. */
    public boolean a(Intent intent, a handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != 2) {
            handler.a(intent);
            return false;
        }
        com.bytedance.sdk.open.aweme.authorize.b.a.b response = new com.bytedance.sdk.open.aweme.authorize.b.a.b();
        response.a = intent.getStringExtra(EXTRA_CODE);
        response.d = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        response.e = intent.getStringExtra(EXTRA_ERROR_MSG);
        handler.a(response);
        return true;
    }
}
