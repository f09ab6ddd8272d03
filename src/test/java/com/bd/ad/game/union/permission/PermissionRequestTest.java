/*
 * Drives PermissionRequest through the system permission dialog under Robolectric and checks which
 * callback the listener hears. answer plays the user: it searches the activities started for
 * result for the one whose REQUEST_PERMISSIONS_NAMES extra equals the asked array, grants the
 * chosen names in the shadow application, and feeds back a result intent built the same way. It
 * must be called after the request is made, because it only sees requests already started. The
 * test checks that a partial grant reports only the denied names, that the CheckPermissionFragment
 * is removed afterwards, and that permissions already held are not asked for again.
 */
package com.bd.ad.game.union.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.permission.fragment.CheckPermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The user answers the system dialog that asked for exactly these permissions, granting the given ones. */
    public static void answer(Activity activity, String[] asked, String... granted) throws InterruptedException {
        // Settles pending work before searching, so a request the code under test has just posted
        // is started; the second settle after the result lets the callbacks run before the caller
        // asserts.
        AppStart.settle(() -> false, 0);
        ShadowActivity shadow = shadowOf(activity);
        List<ShadowActivity.IntentForResult> others = new ArrayList<>();
        ShadowActivity.IntentForResult request;
        // Each started request is taken off the shadow's queue; requests for other permission sets
        // go into others only to be counted in the failure message, and they stay consumed, so a
        // later answer call cannot see them.
        while ((request = shadow.getNextStartedActivityForResult()) != null) {
            String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (Arrays.equals(asked, names)) {
                int[] results = new int[names.length];
                for (int i = 0; i < names.length; i++) {
                    // A name counts as granted only if it is listed in granted; with no names
                    // passed, every result is DENIED, as in the start-up answer.
                    boolean grant = Arrays.asList(granted).contains(names[i]);
                    results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    if (grant) {
                        // Granting in the shadow application too makes the app's later permission
                        // checks see the permission as held, which the last part of the test
                        // relies on.
                        shadowOf(activity.getApplication()).grantPermissions(names[i]);
                    }
                }
                // The result is matched to the request by its intent and carries the names and
                // results extras in the same order as the asked array.
                shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
                AppStart.settle(() -> false, 0);
                return;
            }
            others.add(request);
        }
        fail("not asked for " + Arrays.toString(asked) + ", only " + others.size() + " other requests");
    }

    /**
     * Records each callback as a string in call order, so a test can assert both which callback
     * ran and how many times.
     */
    private static class Heard implements CheckPermissionFragment.OnPermissionResultListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onGranted() {
            heard.add("granted");
        }

        @Override
        public void onDenied(List<String> denied) {
            heard.add("denied " + denied);
        }
    }

    @Test
    public void grantedAndDeniedReachTheirCallbacks() throws Exception {
        Activity activity = AppStart.launch();
        // The app start asks for phone and storage; the user says no.
        answer(activity, new String[]{PHONE, STORAGE});

        Heard partly = new Heard();
        // Granting only PHONE below must give a single onDenied that names STORAGE, and no
        // onGranted.
        new PermissionRequest(activity).request(new String[]{PHONE, STORAGE}, partly);
        answer(activity, new String[]{PHONE, STORAGE}, PHONE);
        assertEquals(Arrays.asList("denied [" + STORAGE + "]"), partly.heard);
        // Once the result is handled the fragment with CheckPermissionFragment.TAG is gone, so the
        // next request adds a fresh one.
        assertNull(activity.getFragmentManager().findFragmentByTag(CheckPermissionFragment.TAG));

        // Only what is still missing is asked for; once all is granted nothing is asked.
        Heard all = new Heard();
        new PermissionRequest(activity).request(new String[]{PHONE, STORAGE}, all);
        // PHONE was granted above, so answer fails if this dialog asks for both names instead of
        // STORAGE alone.
        answer(activity, new String[]{STORAGE}, STORAGE);
        Heard again = new Heard();
        new PermissionRequest(activity).request(new String[]{PHONE, STORAGE}, again);
        assertEquals(Arrays.asList("granted"), all.heard);
        assertEquals(Arrays.asList("granted"), again.heard);
        // Nothing is left on the started queue, so the third request called onGranted without
        // starting a dialog.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
