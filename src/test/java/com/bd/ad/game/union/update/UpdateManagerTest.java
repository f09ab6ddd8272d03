package com.bd.ad.game.union.update;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.TextView;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.standin.StandInServer;
import com.ss.android.common.applog.y;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * The dialog is found by the fragment tag upgrade_dialog; null means no update was offered.
     */
    private static DialogFragment dialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("upgrade_dialog");
    }

    @Before
    public void freshApp() throws Exception {
        AppStart.freshApp();
    }

    /** The manifest's UPDATE_VERSION_CODE is 1: the stand-in server's release 2 is newer, its release 1 is not. */
    @Test
    public void mainActivityShowsTheUpdateDialogOnlyForANewerRelease() throws Exception {
        // Equal to the app's version, so no dialog; the request is still sent, and its parameters
        // are checked below.
        StandInServer.latestVersionCode = 1;
        StandInServer.latestReleaseText = "Version 1";
        assertNull(dialog(AppStart.launch()));
        Map<String, String> sent = StandInServer.params(StandInServer.lastRequest("/upgrade/check_version"));
        assertEquals("1", sent.get("version_code"));
        // device_id must be the value y.a() returns once the launch is done.
        assertEquals(y.a(), sent.get("device_id"));

        StandInServer.latestVersionCode = 2;
        StandInServer.latestReleaseText = "Version 2 is out";
        // The second launch, with release 2, must show the dialog with latestReleaseText as its
        // message.
        DialogFragment shown = dialog(AppStart.launch());
        assertNotNull(shown);
        assertTrue(shown.getDialog().isShowing());
        assertEquals("Version 2 is out", ((TextView) shown.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withoutADeviceIdItWaitsForRegistrationAndChecksAgain() throws Exception {
        Activity activity = AppStart.launch();
        // The ids are cleared after launch, so only the explicit checkUpdate below runs without
        // them.
        com.bd.ad.game.union.push.PushTest.forgetDeviceId();
        StandInServer.latestVersionCode = 2;
        StandInServer.latestReleaseText = "Version 2 is out";
        new UpdateManager().checkUpdate(activity);
        // Waits 300 ms with a condition that never holds, giving the check time to run; the null
        // dialog then shows it did not go ahead without an id.
        AppStart.settle(() -> false, 300);
        assertNull(dialog(activity));

        // The device register reports the ids; the manager checks again and shows the update.
        y.a(activity);
        // Allows up to 2000 ms for the repeated check to show the dialog.
        assertTrue(AppStart.settle(() -> dialog(activity) != null, 2000));
    }
}
