/*
 * Narrows the asked permissions to those the activity does not hold yet. It answers the listener
 * at once when none are missing, or when the platform predates runtime permissions. Otherwise it
 * hands the missing list to a new CheckPermissionFragment, which reports later.
 */
package com.bd.ad.game.union.permission;

import android.app.Activity;
import android.os.Build;

import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.permission.fragment.CheckPermissionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions not yet granted through a headless CheckPermissionFragment, and reports
 * the result to the listener.
 */
public class PermissionRequest {
    private final Activity activity;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public void request(String[] permissions, CheckPermissionFragment.OnPermissionResultListener listener) {
        // Keeps the order of the input array. An empty input leaves this list empty and goes
        // straight to onGranted.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!AppUtils.hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before runtime permissions, a permission not granted at install cannot be asked for.
            listener.onDenied(missing);
        } else {
            CheckPermissionFragment fragment = new CheckPermissionFragment();
            fragment.setRequest(missing.toArray(new String[0]), listener);
            // commitAllowingStateLoss lets the fragment be added even after the activity has saved
            // its state.
            activity.getFragmentManager().beginTransaction()
                    .add(fragment, CheckPermissionFragment.TAG).commitAllowingStateLoss();
        }
    }
}
