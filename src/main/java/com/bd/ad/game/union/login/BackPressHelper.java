/*
 * Routes a back press through the fragments of a FragmentManager before the activity handles it. A
 * true return means the press was consumed; false means the caller should run its default back
 * action.
 */
package com.bd.ad.game.union.login;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class BackPressHelper {
    /**
     * 处理 Fragment 中的 back 事件
     */
    public static boolean handleBackPress(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null) {
            return false;
        }

        // Walks from the last fragment in the list to the first, so fragments added later get the
        // press first; the first visible BackHandler that returns true stops the walk.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (isBackHandled(fragment)) {
                return true;
            }
        }

        // If no fragment consumed the press, one back stack entry is popped synchronously; an
        // empty back stack returns false.
        if(fm.getBackStackEntryCount()>0) {
            fm.popBackStackImmediate();
            return true;
        }
        return false;
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    public interface BackHandler {
        boolean onBackPressed();
    }

    public static boolean isBackHandled(Fragment fragment) {
        return fragment != null
                && fragment.isVisible()
                && fragment instanceof BackHandler
                && ((BackHandler)fragment).onBackPressed();
    }
}
