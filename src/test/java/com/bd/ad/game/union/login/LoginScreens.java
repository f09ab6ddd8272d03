/*
 * Shared helpers that open MobileActivity the way the app does: first a fully set-up MainActivity,
 * then a LoginManager call, then an activity built from the intent the main screen started. The
 * same object serves as both result and login callback, so every listener call lands in heard as a
 * short string that tests compare whole. Static helpers click views and check which fragment is
 * visible, and each click is followed by settle.
 */
package com.bd.ad.game.union.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.activity.TikTokLoginEntryActivity;
import com.bd.ad.game.union.login.listener.LoginCallback;
import com.bd.ad.game.union.login.listener.LoginResultCallback;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.bd.ad.game.union.AppStart.settle;
import static org.robolectric.Shadows.shadowOf;

/** Starts the login screens from the main screen as the app does, and records what the listeners hear. */
class LoginScreens implements LoginResultCallback, LoginCallback {
    /**
     * Entries read "login <userId>", "error <code> <message>" or "bound", in call order.
     */
    final List<String> heard = new ArrayList<>();

    /** The main screen, once its app config (the game to download) has arrived. */
    static MainActivity main() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to three seconds for the download info; the result is ignored, so a missing
        // config fails only later, in tests that need it.
        settle(() -> AppPrefs.peekInstance().getTnDownloadInfo() != null, 3000);
        return main;
    }

    /** LoginManager.startLogin from the main screen, then the MobileActivity it asked for. */
    ActivityController<MobileActivity> startLogin() throws InterruptedException {
        MainActivity main = main();
        // This object is passed as the callback, so the outcome is recorded in heard.
        LoginManager.getInstance().startLogin(main, StatsReporter.LoginSource.START_GAME, this);
        return next(main);
    }

    /** LoginManager.startLoginForResult (bind game) from the main screen. */
    ActivityController<MobileActivity> startBind() throws InterruptedException {
        MainActivity main = main();
        LoginManager.getInstance().startLoginForResult(main, this);
        return next(main);
    }

    static ActivityController<MobileActivity> next(Activity from) {
        // Takes the next queued started intent from the activity, so each start can be picked up
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup takes the activity through create, start and resume, so the screen is visible when
        // returned.
        return Robolectric.buildActivity(MobileActivity.class, intent).setup();
    }

    /** Douyin button: the open-SDK stand-in returns through TikTokLoginEntryActivity. */
    static void douyin(MobileActivity login) throws InterruptedException {
        click(login, R.id.dy_login_btn);
        // The Douyin click starts an auth activity; replaying that intent into
        // TikTokLoginEntryActivity delivers the authorization back to the login screen.
        Intent auth = shadowOf(login).getNextStartedActivity();
        Robolectric.buildActivity(TikTokLoginEntryActivity.class, auth).setup();
    }

    static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Every click is followed by a zero-timeout settle, so tests can assert right after
        // calling click.
        settle(() -> false, 0);
    }

    static boolean shown(MobileActivity activity, Class<?> type) {
        // Looks fragments up by simple class name as the tag, and isVisible excludes ones that are
        // added but hidden or left behind in the back stack.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return f != null && f.isVisible();
    }

    @Override
    public void onLoginSuccess(LoginUser user) {
        heard.add("login " + user.userId);
    }

    @Override
    public void onLoginError(int errorCode, String errorMessage) {
        heard.add("error " + errorCode + " " + errorMessage);
    }

    @Override
    public void onBindSuccess() {
        heard.add("bound");
    }
}
