// Stand-in for the outside push SDK's client manager com.ss.android.pushmanager.client.MessageAppManager.
// No push channel is connected; it keeps what it is given and reports through the registered dependency.
package com.ss.android.pushmanager.client;

import android.app.Application;
import android.content.Context;

import com.ss.android.message.e;
import com.ss.android.pushmanager.c;
import com.ss.android.pushmanager.d;
import com.ss.android.pushmanager.f;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageAppManager {
    private static final MessageAppManager INSTANCE = new MessageAppManager();
    private final Map<String, String> appLogParams = new HashMap<>();

    public static MessageAppManager inst() {
        return INSTANCE;
    }

    /** Hands the app id to AppLog and tells the dependency's message listener. */
    public void initOnApplication(Application application, c info) {
        com.ss.android.common.applog.b.a(info.d());
        d dep = f.a();
        e listener = dep == null ? null : dep.f();
        if (listener != null) listener.a(application);
    }

    /** Keeps the latest AppLog params (device id etc.). */
    public void handleAppLogUpdate(Context context, Map<String, String> params) {
        synchronized (appLogParams) {
            appLogParams.clear();
            if (params != null) appLogParams.putAll(params);
        }
        com.bytedance.common.utility.g.b("MessageAppManager", "app log params " + params);
    }

    /** Reports a push click as an event through the registered dependency. */
    public void trackClickPush(Context context, long msgId, boolean clicked, String postBack, JSONObject extra) {
        d dep = f.a();
        if (dep != null && clicked) {
            dep.a(context, "push", "click", postBack, msgId, 0, extra);
        }
    }
}
