// Stand-in for the outside SDK WeakHandler com.bytedance.common.utility.b.d: a main-looper Handler that
// holds its callback weakly and hands each message to it.
package com.bytedance.common.utility.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class d extends Handler {
    public interface a {
        void a(Message msg);
    }

    private final WeakReference<a> callback;

    public d(a callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        a cb = callback.get();
        if (cb != null && msg != null) {
            cb.a(msg);
        }
    }
}
