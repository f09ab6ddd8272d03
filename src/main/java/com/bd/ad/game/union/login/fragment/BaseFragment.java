/*
 * Fragment base that keeps three lifecycle flags and forwards resume, pause, stop and destroy to
 * each non-null entry of lifecycleListeners. Each flag changes after the matching super call.
 * resumed holds from onResume until onStop. viewActive holds from onViewCreated until
 * onDestroyView or onDestroy. destroyed turns true once, in onDestroy. Listeners are called only
 * when lifecycleListeners.b() is false.
 */
package com.bd.ad.game.union.login.fragment;

import android.os.Bundle;
import android.view.View;

public abstract class BaseFragment extends androidx.fragment.app.Fragment {
    protected boolean resumed;
    protected boolean viewActive;
    protected boolean destroyed;

    private com.bytedance.common.utility.b.c<com.ss.android.common.app.d> lifecycleListeners =
            new com.bytedance.common.utility.b.c<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting here makes every new or re-created instance start with all three flags false.
        resumed = false;
        viewActive = false;
        destroyed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewActive = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Keeps the saved state bundle from being empty.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Each callback checks b() before looping and skips null entries instead of calling them.
        if (!lifecycleListeners.b()) {
            for (com.ss.android.common.app.d listener : lifecycleListeners) {
                if (listener != null) {
                    listener.b();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!lifecycleListeners.b()) {
            for (com.ss.android.common.app.d listener : lifecycleListeners) {
                if (listener != null) {
                    listener.c();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // resumed is cleared only at onStop; onPause leaves it true.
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
    public void onDestroyView() {
        super.onDestroyView();
        viewActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared again here for a destroy that does not pass through onDestroyView first.
        viewActive = false;
        destroyed = true;

        if (!lifecycleListeners.b()) {
            for (com.ss.android.common.app.d listener : lifecycleListeners) {
                if (listener != null) {
                    listener.a();
                }
            }
            // This runs after every listener's a() and only when b() was false on entry.
            lifecycleListeners.a();
        }
    }

    /**
     * True from the view callback until onDestroyView() or onDestroy() resets it; BaseLoginFragment
     * drops incoming messages while it is false.
     */
    public boolean isViewActive() {
        return viewActive;
    }
}
