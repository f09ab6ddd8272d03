package com.bd.ad.game.union.login.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * Tracks resumed, view-active and destroyed flags through the overridden callbacks, and forwards
 * four of those callbacks to the registered listeners.
 */
public abstract class BaseFragment extends androidx.fragment.app.d {
    protected boolean resumed;
    protected boolean viewActive;
    protected boolean destroyed;

    private com.bytedance.common.utility.b.c<com.ss.android.common.app.d> lifecycleListeners =
            new com.bytedance.common.utility.b.c<>();

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Resets all three flags so a recreated instance starts from the same state as a new one.
        resumed = false;
        viewActive = false;
        destroyed = false;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        viewActive = true;
    }

    @Override
    public void e(Bundle outState) {
        if (outState != null) {
            // Keeps the saved state bundle from being empty.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);

        }
        super.e(outState);
    }

    @Override
    public void v() {
        super.v();
        resumed = true;

        // The loop is skipped when lifecycleListeners.b() is true, and null entries are passed
        // over rather than called.
        if (!lifecycleListeners.b()) {
            for (com.ss.android.common.app.d listener : lifecycleListeners) {
                if (listener != null) {
                    listener.b();
                }
            }
        }
    }

    @Override
    public void w() {
        super.w();

        if (!lifecycleListeners.b()) {
            for (com.ss.android.common.app.d listener : lifecycleListeners) {
                if (listener != null) {
                    listener.c();
                }
            }
        }
    }

    @Override
    public void d() {
        super.d();
        resumed = false;

        if (!lifecycleListeners.b()) {
            for (com.ss.android.common.app.d listener : lifecycleListeners) {
                if (listener != null) {
                    listener.d();
                }
            }
        }
    }

    @Override
    public void e() {
        super.e();
        viewActive = false;
    }

    @Override
    public void x() {
        super.x();
        viewActive = false;
        destroyed = true;

        if (!lifecycleListeners.b()) {
            for (com.ss.android.common.app.d listener : lifecycleListeners) {
                if (listener != null) {
                    listener.a();
                }
            }
            // lifecycleListeners.a() runs only after every listener has been notified, and only
            // when the loop was entered.
            lifecycleListeners.a();
        }
    }

    /**
     * True from the view callback until e() or x() resets it; BaseLoginFragment drops incoming
     * messages while it is false.
     */
    public boolean isViewActive() {
        return viewActive;
    }
}
