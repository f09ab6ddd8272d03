/*
 * Exercises push set-up and handling end to end under Robolectric, reading what the push, AppLog
 * and badge code logged through ShadowLog. forgetDeviceId clears two static fields of y by
 * reflection so a test starts without device or install ids, and logs collects the messages for
 * one tag. The tests check that app start makes PushDependency the instance f.a() returns and that
 * the last push parameters logged carry the device id; that a push click opens DeepLinkActivity,
 * which logs a click event and forwards to MobileActivity; and that the red badge is counted on
 * pause and cleared on resume.
 */
package com.bd.ad.game.union.push;

import android.app.Activity;
import android.content.Intent;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.activity.DeepLinkActivity;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.ss.android.common.applog.y;
import com.ss.android.pushmanager.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The ids are made once per process; a test stands for a fresh process. */
    public static void forgetDeviceId() throws Exception {
        // Both static fields are set to null through reflection; UpdateManagerTest also calls this
        // to run its check with no ids.
        for (String name : new String[]{"deviceId", "installId"}) {
            Field field = y.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Messages logged under the tag since ShadowLog was last cleared, in the order they were
     * logged.
     */
    static List<String> logs(String tag) {
        List<String> messages = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void appStartRegistersPushAndTheConfigUpdateRefreshesIt() throws Exception {
        forgetDeviceId();
        AppStart.launch();
        assertSame(PushDependency.getInstance(), f.a());
        assertEquals(174592, com.ss.android.common.applog.b.i());
        assertTrue(logs("PartnerPush").contains("start"));
        // MainActivity makes the device id; AppLog's config update reaches the push manager with it.
        String params = logs("MessageAppManager").get(logs("MessageAppManager").size() - 1);
        // params is the assertion message, so a failure prints the whole parameter string.
        assertTrue(params, params.contains("device_id=" + y.a()));
    }

    @Test
    public void pushClickOpensDeepLinkActivityWhichTracksItAndOpensThePage() throws Exception {
        Activity main = AppStart.launch();
        // The JSON body's id becomes the msg_id extra, 42, and its percent-encoded open_url
        // carries url=https%3A%2F%2Fexample.com%2Fevent, which decodes to the extra_url checked
        // below.
        f.a().a(main, 1, "{\"id\":42,\"open_url\":\"snssdk174592://web?url=https%3A%2F%2Fexample.com%2Fevent\"}", 1, null);
        Intent push = shadowOf(main).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(42, push.getIntExtra("msg_id", 0));

        // DeepLinkActivity is built from the push intent itself so it sees the same extras; create
        // alone must log the click, start the page and finish.
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, push).create().get();
        assertTrue(logs("AppLog").stream().anyMatch(m -> m.contains("category=push tag=click") && m.contains("value=42")));
        Intent page = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/event", page.getStringExtra("extra_url"));
        assertTrue(deepLink.isFinishing());

        // A malformed body opens nothing.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The loop above drains every activity already started, so the null check after this
        // malformed body sees only what this call started.
        f.a().a(main, 1, "not json", 1, null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void badgeHearsResumeAndPauseAsAPair() throws Exception {
        // setup runs the activity up to resumed; ShadowLog is cleared afterwards so the badge
        // calls made during start-up are not counted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowLog.clear();
        controller.pause();
        assertEquals(java.util.Arrays.asList("count badge for " + pkg), logs("RedBadge"));
        controller.resume();
        // Logs build up, so after resume both lines are present: pause counted the badge once and
        // resume cleared it once.
        assertEquals(java.util.Arrays.asList("count badge for " + pkg, "clear badge for " + pkg), logs("RedBadge"));
    }
}
