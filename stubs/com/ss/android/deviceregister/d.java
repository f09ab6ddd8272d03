// Stand-in for the outside device-registration SDK com.ss.android.deviceregister.d: keeps listeners and
// calls them when the ids (made by com.ss.android.common.applog.y) become known.
package com.ss.android.deviceregister;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d {
    public interface a {
        /** Device/install ids changed. */
        void a(String did, String iid);

        /** Remote registration result. */
        void a(boolean success, boolean noPreviousDid);

        /** Local load result. */
        void a(boolean success);
    }

    private static final List<a> listeners = new CopyOnWriteArrayList<>();

    public static void a(a listener) {
        if (listener != null) listeners.add(listener);
    }

    /** Reports the ids: a(did, iid) always, a(true) when they were loaded from storage. */
    public static void a(String did, String iid, boolean loadedLocally) {
        for (a listener : listeners) {
            listener.a(did, iid);
            if (loadedLocally) listener.a(true);
        }
    }
}
