// Stand-in for the outside analytics SDK com.ss.android.common.applog.b (AppLog): events are logged
// locally, never uploaded; config-update listeners are kept and called when the ids become ready.
package com.ss.android.common.applog;

import android.content.Context;

import com.bytedance.common.utility.g;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class b {
    /** Config-update listener. */
    public interface e {
        /** Local config updated. */
        void a();

        /** Remote config updated. */
        void a(boolean didReady);
    }

    private static final List<e> listeners = new CopyOnWriteArrayList<>();
    private static volatile int appId;

    /** Registers a config-update listener. */
    public static void a(e listener) {
        if (listener != null) listeners.add(listener);
    }

    /** Sets the app id. */
    public static void a(int id) {
        appId = id;
    }

    /** The app id, 0 until set. */
    public static int i() {
        return appId;
    }

    /** Logs an event. */
    public static void b(Context context, String category, String tag, String label, long value, long extValue,
                         JSONObject extJson) {
        g.b("AppLog", "event category=" + category + " tag=" + tag + " label=" + label + " value=" + value
                + " ext_value=" + extValue + " ext_json=" + extJson);
    }

    static void notifyConfigUpdate() {
        for (e listener : listeners) {
            listener.a();
        }
    }
}
