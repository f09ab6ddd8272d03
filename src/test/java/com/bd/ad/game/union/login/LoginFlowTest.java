/*
 * Tests the login choice screen end to end: Douyin sign-in through the return activity, the
 * follow-up calls to StandInServer, the already-bound screen, the agreement pages and the close
 * button. Each test starts MobileActivity with LoginScreens.startLogin and drives it with clicks
 * and waits. It then checks AppPrefs, the server's recorded requests, toasts and the callbacks
 * LoginScreens heard. StandInServer.bindingErrorCode decides whether the binding lookup fails, and
 * so whether the flow finishes or stops on AlreadyBindFragment.
 */
package com.bd.ad.game.union.login;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.UrlConfig;
import com.bd.ad.game.union.config.LoginEventCenter;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.fragment.AlreadyBindFragment;
import com.bd.ad.game.union.login.fragment.BrowserFragment;
import com.bd.ad.game.union.login.fragment.LoginSelectFragment;
import com.bd.ad.game.union.model.UserProfile;
import com.bd.ad.game.union.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.bd.ad.game.union.AppStart.settle;
import static com.bd.ad.game.union.login.LoginScreens.click;
import static com.bd.ad.game.union.login.LoginScreens.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login choice and what follows a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * A fresh recorder for each test instance.
     */
    private final LoginScreens screens = new LoginScreens();

    @Before
    public void freshApp() throws Exception {
        AppStart.freshApp();
    }

    @Test
    public void douyinLoginSavesTheUserLoadsProfileAndBindingThenCloses() throws Exception {
        // Seeds a local coin count; the check below expects it to be replaced by the server user's
        // coins.
        AppPrefs.peekInstance().saveCoin(99);
        MobileActivity login = screens.startLogin().get();
        LoginScreens.douyin(login);
        // The screen closes only after sign-in, the profile fetch and the binding lookup have all
        // completed.
        assertTrue(settle(login::isFinishing, 5000));

        Map<String, String> sent = StandInServer.params(StandInServer.lastRequest("/light_game/authorized_login"));
        assertEquals("DOUYIN_AUTH", sent.get("login_type"));
        LoginUser saved = AppPrefs.peekInstance().getUser();
        StandInServer.User user = StandInServer.user(saved.userId);
        assertEquals(user.token, saved.token);
        // The profile request sends the saved token as access-token, and the binding lookup sends
        // the open id as open-id.
        assertEquals(user.token, StandInServer.lastRequest("/app/user").getHeader("access-token"));
        assertEquals(user.openId, StandInServer.lastRequest("/app/binding_account").getHeader("open-id"));
        assertEquals(user.coins, AppPrefs.peekInstance().getCoin());
        assertEquals(user.gameOpenId(), LoginManager.getInstance().getBindUser().uid);
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        // Exactly one callback is made, carrying the server user's open id.
        assertEquals(List.of("login " + user.openId), screens.heard);

        // A saved user keeps its login flag and third-party id.
        saved.isLogin = true;
        saved.thirdPartyOpenId = "dy" + user.openId;
        AppPrefs.peekInstance().saveUser(saved);
        assertTrue(AppPrefs.peekInstance().getUser().isLogin);
        assertEquals("dy" + user.openId, AppPrefs.peekInstance().getUser().thirdPartyOpenId);
    }

    /** Waits until the server has answered each path, then lets the replies reach the screen in one pass. */
    private static void replies(String... paths) throws InterruptedException {
        // Polls every 50 ms, up to 100 times (about five seconds), until every path has at least
        // one request; if the time runs out, it carries on without failing.
        for (int i = 0; i < 100 && !Arrays.stream(paths).allMatch(p -> StandInServer.count(p) > 0); i++) {
            Thread.sleep(50);
        }
        // The fixed 300 ms pause gives replies time to be posted, and one idle of the main looper
        // then delivers everything queued in a single pass.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoginAgainAfterABoundElsewhereReplyEndsOnlyWithBothReplies() throws Exception {
        // With this code set, the binding lookup fails and the flow stops on AlreadyBindFragment
        // instead of finishing.
        StandInServer.bindingErrorCode = 4013;
        AppPrefs.peekInstance().saveCoin(99);
        List<String> atEnd = new ArrayList<>();
        // Records the coin count and the bound game uid at the moment of success, showing which
        // replies had landed when the flow ended.
        LoginScreens screens = new LoginScreens() {
            @Override
            public void onLoginSuccess(LoginUser user) {
                UserProfile bound = LoginManager.getInstance().getBindUser();
                // If success fired too early, this would read "99 null": the seeded coins and no
                // bound user.
                atEnd.add(AppPrefs.peekInstance().getCoin() + " " + (bound == null ? null : bound.uid));
            }
        };
        MobileActivity login = screens.startLogin().get();
        LoginScreens.douyin(login);
        replies("/light_game/authorized_login");
        // The profile and binding replies are delivered together, after the sign-in reply, so the
        // already-bound branch runs with both in place.
        replies("/app/user", "/app/binding_account");
        assertTrue(shown(login, AlreadyBindFragment.class));

        // Back on the login choice, the player logs in again and the game account is free now.
        StandInServer.bindingErrorCode = 0;
        // Back to the login choice with binding now allowed, for a second Douyin login.
        login.popBackStack();
        settle(() -> false, 0);
        LoginScreens.douyin(login);
        assertTrue(settle(login::isFinishing, 5000));
        StandInServer.User user = StandInServer.user(AppPrefs.peekInstance().getUser().userId);
        // Only one success is recorded, and it holds the server's coins and game open id, not the
        // seeded 99 and the failed binding.
        assertEquals(List.of(user.coins + " " + user.gameOpenId()), atEnd);
    }

    @Test
    public void linksOpenTheirPagesAndCloseCancels() throws Exception {
        MobileActivity login = screens.startLogin().get();
        click(login, R.id.btn_user_agreement);
        assertTrue(shown(login, BrowserFragment.class));
        // The agreement link loads UrlConfig.dealUrl into the web view under its own title; back
        // returns to the choice screen.
        assertEquals(UrlConfig.dealUrl, shadowOf((WebView) login.findViewById(R.id.ss_webview)).getLastLoadedUrl());
        assertEquals("User Agreement", ((TextView) login.findViewById(R.id.title)).getText().toString());
        login.onBackPressed();
        settle(() -> false, 0);
        click(login, R.id.btn_user_service);
        assertEquals(UrlConfig.clauseUrl, shadowOf((WebView) login.findViewById(R.id.ss_webview)).getLastLoadedUrl());
        assertEquals("Terms of Service", ((TextView) login.findViewById(R.id.title)).getText().toString());
        login.onBackPressed();
        settle(() -> false, 0);
        assertTrue(shown(login, LoginSelectFragment.class));
        // Opening and leaving pages calls no listener.
        assertTrue(screens.heard.isEmpty());

        click(login, R.id.btn_close);
        // Close on the login choice reports error -1000 with its cancel message and finishes the
        // activity.
        assertEquals(List.of("error -1000 您已取消操作"), screens.heard);
        assertTrue(login.isFinishing());
    }

    @Test
    public void alreadyBoundOffersSwitchAndCloseSignsOut() throws Exception {
        StandInServer.bindingErrorCode = 4013;
        List<String> events = new ArrayList<>();
        // Records the event center's login and logout notifications in order.
        LoginEventCenter.getInstance().addLoginListener(new LoginEventCenter.LoginListener() {
            public void notifyLogin() {
                events.add("login");
            }

            public void notifyLogout() {
                events.add("logout");
            }
        });
        MobileActivity login = screens.startLogin().get();
        LoginScreens.douyin(login);
        assertTrue(settle(() -> shown(login, AlreadyBindFragment.class), 5000));
        assertEquals("This game account is bound to another user", ((TextView) login.findViewById(R.id.err_msg)).getText().toString());

        // From the already-bound screen, switch shows the login choice; closing that choice
        // returns to the already-bound screen instead of finishing.
        click(login, R.id.switch_account_tv);
        assertTrue(shown(login, LoginSelectFragment.class));
        click(login, R.id.btn_close);
        assertTrue(shown(login, AlreadyBindFragment.class));
        assertFalse(login.isFinishing());

        // Close on the already-bound screen signs out: the stored user is cleared, only logout is
        // notified, no result callback runs, and the activity finishes.
        click(login, R.id.btn_close);
        assertNull(AppPrefs.peekInstance().getUser());
        assertEquals(List.of("logout"), events);
        assertTrue(screens.heard.isEmpty());
        assertTrue(login.isFinishing());
    }
}
