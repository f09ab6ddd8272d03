/*
 * Lets code outside an Activity start an activity for result. It attaches a headless
 * LGOAResultDispatcherFragment to the activity and forwards startForResult to it, so the
 * fragment's onActivityResult passes the result to the supplied callback.
 */
package com.bd.ad.game.union.login;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

/**
 * 处理原本应该在 Activity 中处理的 onActivityResult 事件
 */
public class ActivityResultHelper {
    private LGOAResultDispatcherFragment fragment;

    public interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }

    public ActivityResultHelper(Activity activity) {
        fragment = getOrCreateFragment(activity);
    }

    /**
     * Looks the dispatcher up by its tag first, so repeated helpers on one activity share one
     * fragment. A new fragment is committed with commitAllowingStateLoss, which doesn't throw
     * after state is saved. executePendingTransactions then attaches it at once, so startForResult
     * can use it immediately.
     */
    private LGOAResultDispatcherFragment getOrCreateFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        LGOAResultDispatcherFragment fragment = findFragment(fragmentManager);
        if (fragment == null) {
            fragment = new LGOAResultDispatcherFragment();
            fragmentManager
                    .beginTransaction()
                    .add(fragment, "on_act_result_event_dispatcher")
                    .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }


    private LGOAResultDispatcherFragment findFragment(FragmentManager fragmentManager) {
        return (LGOAResultDispatcherFragment) fragmentManager
                .findFragmentByTag("on_act_result_event_dispatcher");
    }

    /**
     * The intent must carry a "requestCode" int extra, because the dispatcher keys the callback by
     * it.
     */
    public void startForResult(Intent intent, ResultCallback callback) {
        fragment.startWithCallback(intent, callback);
    }
}
