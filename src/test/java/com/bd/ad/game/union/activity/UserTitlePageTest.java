/*
 * Drives UserTitleActivity end to end against StandInServer. The page is reached the way a user
 * reaches it: by tapping the main tab's visible title card and building the activity from the
 * intent that tap started. Each test begins from a reset server and a signed-out AppPrefs, then
 * may create a server user with signIn and set its fields to choose the server's answers.
 * Assertions read the header views, the list rows, the requests the server recorded, toasts and
 * dialogs. settle runs the main looper while background requests finish, so each check after a
 * network call polls with a time limit.
 */
package com.bd.ad.game.union.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.activity.TikTokLoginEntryActivity;
import com.bd.ad.game.union.model.PageData;
import com.bd.ad.game.union.standin.StandInServer;
import com.bd.ad.game.union.view.UserTitleCardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static com.bd.ad.game.union.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The title page (UserTitleActivity), opened from the main tab's title card, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserTitlePageTest {
    /**
     * Set by openPage or directly, and kept so later checks can read the main tab's cards and the
     * my tab after the page acts.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        freshApp();
    }

    /** The stand-in's initial state and a signed-out app (AppPrefs outlives each test's application). */
    public static void freshApp() {
        // Unlike AppStart.freshApp, this keeps the existing AppPrefs instance and clears only what
        // it stores. The first-show flag goes back to true, which the two reward-dialog tests show
        // picks the single combined dialog.
        StandInServer.start();
        StandInServer.reset();
        AppPrefs prefs = AppPrefs.peekInstance();
        prefs.clearUser();
        prefs.saveBindAccount("");
        prefs.saveCoin(0);
        prefs.saveFirstShowUserTitle(true);
    }

    /** A user the server knows, saved as the login flow saves it. */
    public static StandInServer.User signIn(boolean bound) {
        // newUser registers the user with the server. Only openId and token go into the saved
        // LoginUser. The returned User stays live: tests change bound, titleInUse or
        // titlesReported later, and the server's answers follow, as
        // aRefusedTitleShowsTheServersMessage relies on.
        StandInServer.User user = StandInServer.newUser();
        user.bound = bound;
        LoginUser login = new LoginUser();
        login.userId = user.openId;
        login.token = user.token;
        AppPrefs.peekInstance().saveUser(login);
        return user;
    }

    /** The main tab's visible title card. */
    public static UserTitleCardView titleCard(Activity main) {
        // Only rows the list has laid out are children, so this sees visible rows alone. It
        // returns the first with a visible title card, or null, which openPage polls past.
        ListView cards = main.findViewById(R.id.cards_lv);
        for (int i = 0; i < cards.getChildCount(); i++) {
            UserTitleCardView card = cards.getChildAt(i).findViewById(R.id.title_card_view);
            if (card.getVisibility() == View.VISIBLE) {
                return card;
            }
        }
        return null;
    }

    /** Starts the app, taps the title card and starts the page it asks for; waits for the list. */
    private UserTitleActivity openPage() throws Exception {
        main = (MainActivity) AppStart.launch();
        // The cards may arrive after a request, so this waits up to 5 s for a visible title card
        // before tapping it.
        settle(() -> titleCard(main) != null, 5000);
        titleCard(main).performClick();
        // Robolectric does not start activities on its own; the intent the tap started is read
        // from the shadow and the page is built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserTitleActivity page = Robolectric.buildActivity(UserTitleActivity.class, intent).setup().get();
        // Waits for either rows or the load-failure layout, so callers can assert either outcome.
        settle(() -> list(page).getChildCount() > 0 || page.findViewById(R.id.load_fail_ll).isShown(), 3000);
        return page;
    }

    private static ListView list(Activity page) {
        return page.findViewById(R.id.user_title_lv);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns null instead of failing when the row is not laid out yet, so it can be polled inside
     * settle.
     */
    private static String button(Activity page, String name) {
        try {
            return text(row(page, name), R.id.using_btn);
        } catch (AssertionError e) {
            return null;
        }
    }

    private static View row(Activity page, String name) {
        ListView list = list(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.name_tv).equals(name)) {
                return list.getChildAt(i);
            }
        }
        // This AssertionError is the one button catches.
        throw new AssertionError("no row " + name);
    }

    private static void assertRow(Activity page, String name, String button, boolean weekly) {
        View row = row(page, name);
        assertEquals(name, button, text(row, R.id.using_btn));
        assertEquals(name, weekly, row.findViewById(R.id.week_valid_iv).getVisibility() == View.VISIBLE);
    }

    /**
     * A null argument asserts that the matching view is hidden: name for the name block (level is
     * then not checked), badge for the title badge, button for the login button. The message is
     * always compared.
     */
    private static void assertHeader(Activity page, String name, String level, String msg, String badge, String button) {
        assertEquals(name != null, page.findViewById(R.id.user_name_ll).isShown());
        if (name != null) {
            assertEquals(name, text(page, R.id.game_user_name));
            assertEquals(level, text(page, R.id.game_level_tv));
        }
        assertEquals(msg, text(page, R.id.game_user_msg));
        assertEquals(badge != null, page.findViewById(R.id.user_title_tv).isShown());
        if (badge != null) {
            assertEquals(badge, text(page, R.id.user_title_tv));
        }
        assertEquals(button != null, page.findViewById(R.id.login_tv).isShown());
        if (button != null) {
            assertEquals(button, text(page, R.id.login_tv));
        }
    }

    @Test
    public void signedOutThePageOffersLoginAndShowsProgressOnly() throws Exception {
        UserTitleActivity page = openPage();
        assertHeader(page, null, null, "Log in to see your titles", null, "Log in");
        // Signed out, the list still holds three rows, each showing progress instead of a use
        // button, such as 0/1 and 0/10.
        assertEquals(3, list(page).getChildCount());
        assertRow(page, "Rookie", "0/1", false);
        assertRow(page, "Veteran", "0/10", false);
        Spanned progress = (Spanned) ((TextView) row(page, "Veteran").findViewById(R.id.using_btn)).getText();
        // In 0/10 the span named grey ends at index 2, right after "0/", so the styling changes
        // between the count and the target.
        ForegroundColorSpan grey = progress.getSpans(0, progress.length(), ForegroundColorSpan.class)[0];
        assertEquals(2, progress.getSpanEnd(grey));
        // Signed out, the /title request carries no open-id header and no game_open_id parameter,
        // and /new_title is never asked for.
        RecordedRequest titles = StandInServer.lastRequest("/title");
        assertNull(titles.getHeader("open-id"));
        assertNull(StandInServer.params(titles).get("game_open_id"));
        assertNull(StandInServer.lastRequest("/new_title"));
    }

    @Test
    public void boundThePageShowsTheProfileAndTheTitles() throws Exception {
        StandInServer.User user = signIn(true);
        // With title 1 in use and the titles already reported, the badge reads Rookie, the Rookie
        // row reads In use, and no reward dialog appears.
        user.titleInUse = 1;
        user.titlesReported = true;
        UserTitleActivity page = openPage();
        assertHeader(page, "Stickman" + user.openId, "Lv12", "Day 30!", "Rookie", null);
        assertRow(page, "Rookie", "In use", false);
        assertRow(page, "Weekly champion", "Use", true);
        assertRow(page, "Veteran", "3/10", false);
        RecordedRequest titles = StandInServer.lastRequest("/title");
        // Signed in, /title sends the openId as the open-id header and the game open id as
        // game_open_id; this server forms the latter as "g" plus the openId.
        assertEquals(user.openId, titles.getHeader("open-id"));
        assertEquals("g" + user.openId, StandInServer.params(titles).get("game_open_id"));
        assertNull(ShadowDialog.getLatestDialog());

        page.findViewById(R.id.u_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginFromThePageReloadsItAndTheMainTab() throws Exception {
        UserTitleActivity page = openPage();
        // Login goes through MobileActivity's dy_login_btn to TikTokLoginEntryActivity. Setting up
        // that entry activity lets the login finish, and the test waits for MobileActivity to
        // close.
        page.findViewById(R.id.login_tv).performClick();
        MobileActivity login = Robolectric.buildActivity(MobileActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.dy_login_btn).performClick();
        Robolectric.buildActivity(TikTokLoginEntryActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        assertTrue(settle(login::isFinishing, 5000));
        String openId = AppPrefs.peekInstance().getUser().userId;
        // The page that was already open reloads: the profile appears with no badge and no login
        // button, because no title is in use yet.
        assertHeader(page, "Stickman" + openId, "Lv12", "Day 30!", null, null);
        assertTrue(settle(() -> "Use".equals(button(page, "Rookie")), 3000));
        assertEquals(openId, StandInServer.lastRequest("/title").getHeader("open-id"));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null, 3000));
        // The main tab's title card switches to its bound layout as well, without a relaunch.
        assertTrue(settle(() -> titleCard(main).findViewById(R.id.title_bind_rl).isShown(), 3000));
    }

    @Test
    public void unboundThePageOffersBindAndBindingReloadsIt() throws Exception {
        StandInServer.User user = signIn(false);
        UserTitleActivity page = openPage();
        assertHeader(page, null, null, "Log in to see your titles", null, "Bind game account");
        assertRow(page, "Rookie", "0/1", false);
        page.findViewById(R.id.login_tv).performClick();
        ActivityController<MobileActivity> bind = Robolectric.buildActivity(MobileActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // The player binds the game account in the game and comes back.
        bind.pause().stop();
        user.bound = true;
        bind.restart().start().resume();
        assertTrue(settle(bind.get()::isFinishing, 5000));
        assertHeader(page, "Stickman" + user.openId, "Lv12", "Day 30!", null, null);
        assertTrue(settle(() -> "Use".equals(button(page, "Rookie")), 3000));
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null, 3000));
    }

    @Test
    public void aFailedListShowsReloadAndReloadFetchesAgain() throws Exception {
        main = (MainActivity) AppStart.launch();
        UserTitleCardView card = titleCard(main);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network info the app sees no connection and the list fails. The original
        // info is kept so it can be restored before reload.
        shadowOf(network).setActiveNetworkInfo(null);
        card.performClick();
        UserTitleActivity page = Robolectric.buildActivity(UserTitleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(settle(() -> page.findViewById(R.id.load_fail_ll).isShown(), 3000));
        assertFalse(page.findViewById(R.id.scroll_view).isShown());

        shadowOf(network).setActiveNetworkInfo(online);
        page.findViewById(R.id.reload_tv).performClick();
        // After reload the three signed-out rows appear, and the failure layout gives way to the
        // scroll view.
        assertTrue(settle(() -> list(page).getChildCount() == 3, 3000));
        assertTrue(page.findViewById(R.id.scroll_view).isShown());
        assertFalse(page.findViewById(R.id.load_fail_ll).isShown());
    }

    @Test
    public void usingATitleMarksItAloneInUseAndReloadsTheProfile() throws Exception {
        StandInServer.User user = signIn(true);
        user.titleInUse = 1;
        user.titlesReported = true;
        UserTitleActivity page = openPage();
        row(page, "Weekly champion").findViewById(R.id.using_btn).performClick();
        assertTrue(settle(() -> "Title set".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3000));
        // The recorded use_title request names title_id 2, the server's id for Weekly champion.
        // The rows flip at once: the new title reads In use and Rookie reads Use.
        assertEquals("2", StandInServer.params(StandInServer.lastRequest("/use_title")).get("title_id"));
        assertRow(page, "Weekly champion", "In use", true);
        assertRow(page, "Rookie", "Use", false);
        // The profile comes again: the header and the main tab's card show the new title.
        assertTrue(settle(() -> text(page, R.id.user_title_tv).equals("Weekly champion"), 3000));
        ListView cards = main.findViewById(R.id.cards_lv);
        PageData card = null;
        // Keeps the last adapter item of type 2 as the title card's data; its user.title must
        // follow the reloaded profile.
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            PageData item = (PageData) cards.getAdapter().getItem(i);
            card = item.type == 2 ? item : card;
        }
        assertEquals("Weekly champion", card.user.title);

        // The title now in use takes no more taps.
        RecordedRequest used = StandInServer.lastRequest("/use_title");
        row(page, "Weekly champion").findViewById(R.id.using_btn).performClick();
        settle(() -> false, 500);
        assertSame(used, StandInServer.lastRequest("/use_title"));
    }

    @Test
    public void aRefusedTitleShowsTheServersMessage() throws Exception {
        StandInServer.User user = signIn(true);
        user.titlesReported = true;
        UserTitleActivity page = openPage();
        // Unbinding after the page has loaded makes the server refuse use_title. Its message shows
        // as a toast, the row stays at Use, and titleInUse stays 0.
        user.bound = false;
        row(page, "Rookie").findViewById(R.id.using_btn).performClick();
        assertTrue(settle(() -> "No game account bound".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3000));
        assertRow(page, "Rookie", "Use", false);
        assertEquals(0, user.titleInUse);
    }

    @Test
    public void newTitlesComeInOneRewardDialogTheFirstTime() throws Exception {
        StandInServer.User user = signIn(true);
        openPage();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null, 3000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title rewards", text(dialog.getWindow().getDecorView(), R.id.dialog_title_tv));
        // On the first showing, both new titles arrive in one dialog. Its three cells are the 30
        // U-coin reward first, then Rookie and Weekly champion. The server credits the coins and
        // only one dialog is ever shown.
        assertEquals("You have earned 2 new titles", text(dialog.getWindow().getDecorView(), R.id.title_msg_tv));
        RecyclerView cells = dialog.findViewById(R.id.title_list_rv);
        assertEquals(3, cells.getChildCount());
        assertEquals("30 U-coins", text(cells.getChildAt(0), R.id.icon_num_tv));
        assertEquals("Rookie", text(cells.getChildAt(1), R.id.name_tv));
        assertEquals("Weekly champion", text(cells.getChildAt(2), R.id.name_tv));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(30, user.coins);
        // A second /title request follows the reward, and the my tab's coin text is updated to 30
        // U-coins.
        assertTrue(settle(() -> StandInServer.count("/title") == 2, 3000));
        // The coins reach the my tab.
        assertTrue(settle(() -> text(main, R.id.my_coin_tv).equals("30 U-coins"), 3000));
        dialog.findViewById(R.id.positive_tv).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterNewTitlesComeOneDialogATime() throws Exception {
        signIn(true);
        // With the first-show flag false, each new title gets its own dialog with two cells, the
        // title in the second. The next dialog opens only after the previous one is closed.
        AppPrefs.peekInstance().saveFirstShowUserTitle(false);
        openPage();
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null, 3000));
        for (String name : new String[] {"Rookie", "Weekly champion"}) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("New title unlocked!", text(dialog.getWindow().getDecorView(), R.id.dialog_title_tv));
            RecyclerView cells = dialog.findViewById(R.id.title_list_rv);
            assertEquals(2, cells.getChildCount());
            assertEquals(name, text(cells.getChildAt(1), R.id.name_tv));
            dialog.findViewById(R.id.close_iv).performClick();
            // Even with 0 ms, settle runs its loop once and idles the main looper twice, so the
            // next dialog is shown before the loop reads it.
            settle(() -> false, 0);
        }
        // Two new titles give exactly two dialogs.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
