/*
 * Drives the bind-game screen under Robolectric for a signed-in user whose account on the
 * StandInServer starts unbound. Each test opens MobileActivity through LoginScreens.startBind,
 * clicks its views and waits with settle. It then checks what the screen started, which requests
 * reached StandInServer, and which callbacks landed in screens.heard. Flipping user.bound between
 * lifecycle steps plays the player binding inside the game while the screen is in the background.
 */
package com.bd.ad.game.union.login;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.fragment.LoginSelectFragment;
import com.bd.ad.game.union.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import java.util.List;

import static com.bd.ad.game.union.AppStart.settle;
import static com.bd.ad.game.union.login.LoginScreens.click;
import static com.bd.ad.game.union.login.LoginScreens.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bind-game screen, for a signed-in user whose game account is not bound yet. */
@RunWith(RobolectricTestRunner.class)
public class BindGameTest {
    /**
     * Package name registered with the shadow package manager in the first test so the game counts
     * as installed; the other tests leave it absent.
     */
    private static final String GAME = "com.peakx.stickfight.and";
    /**
     * JUnit builds a new instance for each test, so heard starts empty every time.
     */
    private final LoginScreens screens = new LoginScreens();
    /**
     * The server-side account that setup saves as the signed-in user; tests change its bound flag
     * to change what the server reports.
     */
    private StandInServer.User user;

    @Before
    public void signedInWithoutGame() throws Exception {
        // freshApp runs before the user is created and saved, so the signed-in state it leaves is
        // the one every test starts from.
        AppStart.freshApp();
        user = StandInServer.newUser();
        // Unbound from the start, so the screen has no bound game to report until a test sets this
        // to true.
        user.bound = false;
        // Only open_id and auto_login_token are given, matching the server account's id and token.
        AppPrefs.peekInstance().saveUser(LoginUser.fromJson(new JSONObject()
                .put("open_id", user.openId).put("auto_login_token", user.token)));
    }

    @Test
    public void bindsInTheGameThenHearsBindSuccessBackOnTheScreen() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        // With the package present, the bind click opens the game link instead of the download
        // path that the second test covers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        ActivityController<MobileActivity> controller = screens.startBind();
        MobileActivity bind = controller.get();
        click(bind, R.id.goto_game_bind_tv);
        Intent open = shadowOf(bind).getNextStartedActivity();
        // The link carries action accountLogin, and its source parameter is this app's own package
        // name.
        assertEquals("peakxgamesstickfight://?action=accountLogin&source=" + bind.getPackageName(), open.getDataString());

        // Stop, flip bound, then restart and resume: the screen must check the binding again on
        // return, finish within five seconds and report onBindSuccess exactly once.
        controller.pause().stop();
        user.bound = true;
        controller.restart().start().resume();
        assertTrue(settle(bind::isFinishing, 5000));
        assertEquals(List.of("bound"), screens.heard);
        assertEquals(user.gameOpenId(), LoginManager.getInstance().getBindUser().uid);
    }

    @Test
    public void withoutTheGameItDownloadsAndStaysWhileUnbound() throws Exception {
        // Nothing is installed here, so the same bind click starts a download instead.
        ActivityController<MobileActivity> controller = screens.startBind();
        MobileActivity bind = controller.get();
        click(bind, R.id.goto_game_bind_tv);
        assertEquals(bind.getString(R.string.u_download_start), ShadowToast.getTextOfLatestToast());
        // Polls for up to five seconds for a started activity whose MIME type is an APK install,
        // which only appears once the download has finished.
        assertTrue(settle(() -> {
            Intent install = shadowOf(bind.getApplication()).peekNextStartedActivity();
            return install != null && "application/vnd.android.package-archive".equals(install.getType());
        }, 5000));
        assertNotNull(StandInServer.lastRequest("/download/game.apk"));

        // A pause and resume makes the screen query binding_account again; the account is still
        // unbound, so the screen must stay open and stay silent.
        controller.pause().resume();
        assertTrue(settle(() -> StandInServer.lastRequest("/app/binding_account") != null, 3000));
        // A predicate that never holds just waits 300 ms, giving any late reply time to finish the
        // screen before the checks below.
        settle(() -> false, 300);
        assertFalse(bind.isFinishing());
        assertTrue(screens.heard.isEmpty());

        // The help text is copied verbatim to the clipboard, and a toast confirms the copy.
        TextView help = bind.findViewById(R.id.help_qq_tv);
        help.performClick();
        ClipboardManager clip = (ClipboardManager) bind.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(help.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(bind.getString(R.string.u_game_copy_2_clip_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountReportsTheDifferentUser() throws Exception {
        MobileActivity bind = screens.startBind().get();
        // Switching account shows the login choice inside the same activity.
        click(bind, R.id.switch_account_tv);
        assertTrue(shown(bind, LoginSelectFragment.class));
        // A Douyin login creates a new user on the server, so the saved user differs from the one
        // set up.
        LoginScreens.douyin(bind);
        assertTrue(settle(bind::isFinishing, 5000));
        LoginUser now = AppPrefs.peekInstance().getUser();
        assertNotEquals(user.openId, now.userId);
        // A switch reports onLoginSuccess with the new user, not onBindSuccess.
        assertEquals(List.of("login " + now.userId), screens.heard);
        assertNotNull(StandInServer.user(now.userId));
    }

    @Test
    public void withNoGameInfoOrStoredUserBindWaitsAndSwitchReportsTheLogin() throws Exception {
        MobileActivity bind = screens.startBind().get();
        // Once the download info is cleared, the bind click makes no download request and the
        // screen stays.
        AppPrefs.peekInstance().saveTnDownloadInfo("");
        click(bind, R.id.goto_game_bind_tv);
        assertNull(StandInServer.lastRequest("/download/game.apk"));
        assertFalse(bind.isFinishing());

        // The stored user is cleared before the switch, so the login must be reported without a
        // previous user.
        AppPrefs.peekInstance().clearUser();
        click(bind, R.id.switch_account_tv);
        LoginScreens.douyin(bind);
        assertTrue(settle(bind::isFinishing, 5000));
        assertEquals(List.of("login " + AppPrefs.peekInstance().getUser().userId), screens.heard);
    }
}
