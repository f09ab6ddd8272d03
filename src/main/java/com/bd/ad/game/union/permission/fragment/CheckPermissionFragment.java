/*
 * setRequest must be called before the fragment is added, because onCreate passes its stored
 * permissions straight to requestPermissions. The platform answers through
 * onRequestPermissionsResult. That method builds the denied list, queues the fragment's removal
 * and then calls exactly one of the listener's two methods.
 */
package com.bd.ad.game.union.permission.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless fragment that requests the permissions once, hands the result to the listener and
 * removes itself.
 */
@TargetApi(Build.VERSION_CODES.M)
public class CheckPermissionFragment extends Fragment {
    public static final String TAG = "CheckPermissionFragment";
    private static final int REQUEST_CODE = 1;

    private String[] permissions;
    private OnPermissionResultListener listener;

    public interface OnPermissionResultListener {
        void onGranted();

        void onDenied(List<String> deniedPermissions);
    }

    public void setRequest(String[] permissions, OnPermissionResultListener listener) {
        this.permissions = permissions;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the listener is still here when the result comes.
        setRetainInstance(true);
        // Only a fresh fragment asks; one restored from saved state does not ask a second time.
        if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An interrupted request returns empty arrays; everything asked for then counts as denied.
        List<String> denied = new ArrayList<>();
        // Walks the array it asked for and pairs index i with grantResults[i]. Asking for A and B
        // and getting GRANTED then DENIED gives a denied list of just B.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
