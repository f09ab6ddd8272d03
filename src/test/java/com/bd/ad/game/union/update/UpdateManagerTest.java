package com.bd.ad.game.union.update;

import android.app.Activity;
import android.app.DialogFragment;

import com.bd.ad.game.union.AppStart;
import com.bytedance.ad.videotool.upgrade.g;
import com.ss.android.common.applog.y;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private static DialogFragment dialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("upgrade_dialog");
    }

    @After
    public void noUpdate() {
        g.a().a((String) null);
    }

    @Test
    public void mainActivityShowsTheUpdateDialogOnlyWhenThereIsAnUpdate() throws Exception {
        g.a().a((String) null);
        assertNull(dialog(AppStart.launch()));

        g.a().a("Version 2 is out");
        DialogFragment shown = dialog(AppStart.launch());
        assertNotNull(shown);
        assertTrue(shown.getDialog().isShowing());
    }

    @Test
    public void withoutADeviceIdItWaitsForRegistrationAndChecksAgain() throws Exception {
        Activity activity = AppStart.launch();
        com.bd.ad.game.union.push.PushTest.forgetDeviceId();
        g.a().a("Version 2 is out");
        new UpdateManager().checkUpdate(activity);
        AppStart.settle(() -> false, 300);
        assertNull(dialog(activity));

        // The device register reports the ids; the manager checks again and shows the update.
        y.a(activity);
        assertTrue(AppStart.settle(() -> dialog(activity) != null, 2000));
    }
}
