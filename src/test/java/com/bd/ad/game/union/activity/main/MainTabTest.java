/*
 * Drives MainActivity under Robolectric against StandInServer and checks what the main tab and the
 * my tab show and start. Each test begins from AppStart.freshApp and may seed a user with signIn,
 * which sets coins and binding on the server's record and saves the login to AppPrefs. It then
 * calls launch, which builds the activity and waits until the tools, the cards and, for a bound
 * user, the bound-account row are drawn. The static controller and activity are shared by every
 * helper, so an activity must be built before tool, card, tab or nextStarted is used, and tearDown
 * destroys it after each test.
 */
package com.bd.ad.game.union.activity.main;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.activity.UserTitleActivity;
import com.bd.ad.game.union.config.LoginEventCenter;
import com.bd.ad.game.union.download.DownloadManager;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.fragment.BrowserFragment;
import com.bd.ad.game.union.standin.StandInServer;
import com.bd.ad.game.union.view.ActivityCardView;
import com.bd.ad.game.union.view.DrawRewardDialog;
import com.bd.ad.game.union.view.ExchangeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tab and the my tab, run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    /**
     * Package name of the game that the start button downloads or launches; registering a
     * PackageInfo under this name makes the game count as installed.
     */
    static final String GAME = "com.peakx.stickfight.and";
    /**
     * Static so that closeApp can be static; every test must assign it, through launch or its own
     * build, before tearDown drives it.
     */
    private static ActivityController<MainActivity> controller;
    private static MainActivity activity;

    /** Each test starts as a freshly started app: the stand-in's initial state, empty prefs, no listeners. */
    @Before
    public void setUp() throws Exception {
        AppStart.freshApp();
    }

    @After
    public void tearDown() {
        closeApp();
    }

    public static void closeApp() {
        // Takes the activity through the rest of its lifecycle in order, so each test ends with
        // its activity destroyed.
        controller.pause().stop().destroy();
    }

    /** A user the server knows, saved as the login flow saves it. */
    static StandInServer.User signIn(int coins, boolean bound) {
        StandInServer.User u = StandInServer.newUser();
        // Coins and binding are set only on the server's record, so the tab learns them only
        // through its own requests.
        u.coins = coins;
        u.bound = bound;
        AppPrefs.peekInstance().saveUser(user(u.openId, u.token, u.nickname));
        return u;
    }

    /**
     * Builds a LoginUser that carries only an id, a token and a nickname; its other fields keep
     * their defaults.
     */
    static LoginUser user(String openId, String token, String nickname) {
        LoginUser user = new LoginUser();
        user.userId = openId;
        user.token = token;
        user.nickname = nickname;
        return user;
    }

    /** Starts the launcher activity and waits until the tools, the cards and (signed in) the bound account are shown. */
    public static MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Bound is read from the server's record of the saved user; with no saved user it is
        // false, and the wait below does not require the bind row.
        boolean bound = AppPrefs.peekInstance().getUser() != null && StandInServer.user(AppPrefs.peekInstance().getUser().userId).bound;
        // Waits for four things: the first tool named "Speed card", a second card row, a visible
        // activity card, and, for a bound user, the bind row.
        settle(() -> "Speed card".equals(text(tool(0), R.id.name_tv)) && card(1) != null
                && card(0).findViewById(R.id.act_card_view).getVisibility() == View.VISIBLE
                && (!bound || card(1).findViewById(R.id.title_bind_rl).getVisibility() == View.VISIBLE));
        return activity;
    }

    static boolean settle(BooleanSupplier until) throws Exception {
        return AppStart.settle(until, 5000);
    }

    /**
     * Throws ClassCastException if the view under id isn't a TextView, and NullPointerException if
     * root has no such view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen: both tabs' views. */
    static View tab() {
        return activity.getWindow().getDecorView();
    }

    static View tool(int i) {
        return ((ViewGroup) activity.findViewById(R.id.tools_gv)).getChildAt(i);
    }

    static View card(int i) {
        // getChildAt returns null past the last row, and launch's card(1) != null check waits on
        // exactly that.
        return ((ViewGroup) activity.findViewById(R.id.cards_lv)).getChildAt(i);
    }

    static String str(int id, Object... args) {
        // Formats the resource with args; for example, str(R.string.u_coin, 5) gives the same text
        // the tab shows for 5 coins.
        return activity.getString(id, args);
    }

    static Intent nextStarted() {
        // Each call takes one intent off the shadow's queue of started activities, so two calls
        // return two different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void offlineDrawsCachedDataAndEveryThirdFailedLoadShowsTheNetworkToast() throws Exception {
        // Three tools are cached, and only the first has a name and a price; its coin value of 5
        // renders as str(u_coin, 5).
        AppPrefs.peekInstance().saveToolsList("[{\"id\":7,\"name\":\"cached tool\",\"coin\":5},{\"id\":8},{\"id\":9}]");
        AppPrefs.peekInstance().saveDailyReward("{\"id\":1,\"title\":\"cached daily\"}");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see itself as offline, so it has to draw from the
        // cached JSON.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // bonus, tool and app_conf fail: the third failure shows the toast, once.
        assertTrue(settle(() -> ShadowToast.shownToastCount() > 0));
        // The condition never holds, so this waits the full 500 ms and gives any later toast time
        // to appear before the count is checked.
        AppStart.settle(() -> false, 500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(str(R.string.u_network_error_main_page), ShadowToast.getTextOfLatestToast());
        assertEquals("cached tool", text(tool(0), R.id.name_tv));
        assertEquals(str(R.string.u_coin, 5), text(tool(0), R.id.u_icon_num_tv));
        assertEquals("cached daily", text(tab(), R.id.reward_title_tv));
    }

    @Test
    public void openLoadsBonusToolsCardsGameInfoAndBoundAccount() throws Exception {
        StandInServer.User u = signIn(0, true);
        launch();
        assertEquals("Daily reward", text(tab(), R.id.reward_title_tv));
        assertEquals("Mystery box", text(tab(), R.id.reward_box_title_tv));
        assertEquals(str(R.string.u_reward_draw), text(tab(), R.id.draw_reward_tv));
        // The second tool costs 60 coins; the exchange test relies on this price so that a user
        // holding 50 is refused.
        assertEquals(str(R.string.u_coin, 60), text(tool(1), R.id.u_icon_num_tv));
        assertEquals(str(R.string.u_porp_exchange), text(tool(2), R.id.exchange_btn));
        // The game info that gets saved to prefs carries the server's download URL.
        assertTrue(AppPrefs.peekInstance().getTnDownloadInfo().downloadUrl.endsWith("/download/game.apk"));
        assertEquals(u.openId, StandInServer.lastRequest("/binding_account").getHeader("open-id"));
        // The bound card shows "Stickman" followed by the open id; for example, open id "42" shows
        // "Stickman42".
        assertTrue(settle(() -> text(card(1), R.id.game_user_name).equals("Stickman" + u.openId)));
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.act_card_view).getVisibility());
        // The saved user's login is checked, and still holds.
        assertEquals(u.token, StandInServer.params(StandInServer.lastRequest("/auto_login")).get("auto_login_token"));
        assertNotNull(AppPrefs.peekInstance().getUser());
    }

    @Test
    public void startGameOpensLoginSignedOutAndBindingWithoutGameProfile() throws Exception {
        launch();
        tab().findViewById(R.id.start_game_tv).performClick();
        Intent login = nextStarted();
        assertEquals(MobileActivity.class.getName(), login.getComponent().getClassName());
        // Signed out, the start button opens MobileActivity with flow_type 10.
        assertEquals(10, login.getIntExtra("flow_type", 0));
        // Signing in unbound after launch takes effect on the next tap without a relaunch, and
        // that tap gives flow_type 16.
        signIn(0, false);
        tab().findViewById(R.id.start_game_tv).performClick();
        assertEquals(16, nextStarted().getIntExtra("flow_type", 0));
    }

    @Test
    public void startGameDownloadsTheGameWhenNotInstalled() throws Exception {
        signIn(0, true);
        launch();
        TextView start = tab().findViewById(R.id.start_game_tv);
        List<String> shown = new ArrayList<>();
        // Records every text the button takes, so the progress labels are kept after the final
        // install label replaces them.
        start.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        start.performClick();
        assertTrue(settle(() -> start.getText().toString().equals(str(R.string.u_install))));
        // The button showed the progress on the way, from below 100%.
        assertTrue(shown.get(0).startsWith(str(R.string.u_downloading, 0).replace("0%", "")));
        assertFalse(shown.get(0).equals(str(R.string.u_downloading, 100)));
        assertNotNull(StandInServer.lastRequest("/download/game.apk"));
        // Once the download has completed, the progress bar sits at its full 100.
        assertEquals(100, ((android.widget.ProgressBar) tab().findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void startGameLaunchesTheInstalledGameAndShowsTheServersCoins() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        // The package is installed with no activities, so there is nothing to launch yet.
        pm.installPackage(game);
        StandInServer.User u = signIn(5, true);
        launch();
        View start = tab().findViewById(R.id.start_game_tv);
        // Installed without a launch screen: it can't be started, and no coins are claimed.
        start.performClick();
        assertTrue(ShadowToast.showedToast(str(R.string.u_main_start_game_fail)));
        assertNull(StandInServer.lastRequest("/boost"));

        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        // These steps give the package a MAIN/LAUNCHER activity, so the app can resolve that
        // activity and start it.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        start.performClick();
        assertEquals(main, nextStarted().getComponent());
        // Starting the game claims the server's boost reward, and the toast shows BOOST_COIN.
        assertTrue(settle(() -> ShadowToast.showedToast(str(R.string.u_coin_draw_suc, StandInServer.BOOST_COIN))));
        // The server receives the game's own open id, which is "g" followed by the user's open id.
        assertEquals("g" + u.openId, StandInServer.params(StandInServer.lastRequest("/boost")).get("game_open_id"));
        // The my tab then shows the server's new total, which is the seeded 5 plus BOOST_COIN.
        assertTrue(settle(() -> text(tab(), R.id.my_coin_tv).equals(str(R.string.u_coin, 5 + StandInServer.BOOST_COIN))));
    }

    @Test
    public void dailyRewardIsDrawnAndShownAndARefusedBoxShowsTheServersMessage() throws Exception {
        StandInServer.User u = signIn(0, true);
        launch();
        TextView daily = tab().findViewById(R.id.draw_reward_tv);
        daily.performClick();
        assertTrue(settle(() -> daily.getText().toString().equals(str(R.string.u_reward_drawed))));
        // Once the daily reward is drawn, its button stops taking clicks.
        assertFalse(daily.isClickable());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DrawRewardDialog);
        RecyclerView list = dialog.findViewById(R.id.reward_list_rv);
        // The dialog's list fills asynchronously, so its first row is read only after the list has
        // children.
        settle(() -> list.getChildCount() > 0);
        assertEquals("U-coins x20", text(list.getChildAt(0), R.id.msg_tv));

        // Marks bonus 2 as already drawn for this user on the server, so the box request is
        // refused with the server's message.
        u.drawnBonuses.add(2);
        TextView box = tab().findViewById(R.id.draw_reward_box_tv);
        box.performClick();
        assertTrue(settle(() -> ShadowToast.showedToast("Bonus already claimed")));
        // A refused draw leaves the box button on its draw label.
        assertEquals(str(R.string.u_reward_draw), box.getText().toString());
    }

    @Test
    public void toolExchangeSucceedsAndARefusalShowsTheServersMessage() throws Exception {
        // 70 coins cover the first tool, but the 50 left after paying fall short of the second
        // tool's price of 60.
        StandInServer.User u = signIn(70, true);
        launch();
        tool(0).findViewById(R.id.exchange_btn).performClick();
        ExchangeDialog dialog = (ExchangeDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(settle(() -> ShadowToast.showedToast(str(R.string.u_tools_exchange_suc))));
        assertFalse(dialog.isShowing());
        assertEquals(str(R.string.u_porp_exchanged), text(tool(0), R.id.exchange_btn));
        // The server's record has dropped from 70 to 50, so the first tool cost 20.
        assertEquals(50, u.coins);
        assertTrue(settle(() -> text(tab(), R.id.my_coin_tv).equals(str(R.string.u_coin, 50))));

        tool(1).findViewById(R.id.exchange_btn).performClick();
        ExchangeDialog second = (ExchangeDialog) ShadowDialog.getLatestDialog();
        second.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(settle(() -> ShadowToast.showedToast("Not enough coins")));
        // On a refusal the dialog stays open, unlike after the success above.
        assertTrue(second.isShowing());
        assertEquals(str(R.string.u_porp_exchange), text(tool(1), R.id.exchange_btn));
    }

    @Test
    public void activityCardOpensItsWebPageAndTitleCardOpensTheTitlePage() throws Exception {
        StandInServer.User u = signIn(0, true);
        launch();
        // The banner shows in its own colour, at its own aspect.
        android.widget.ImageView banner = card(0).findViewById(R.id.activity_iv);
        assertTrue(settle(() -> banner.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) banner.getDrawable()).getBitmap();
        // The pixel check shows that the server's banner image itself reached the view.
        assertEquals(0xFF7B61C4, bitmap.getPixel(0, 0));
        // The card spans the screen width minus a 10dp margin on each side.
        int width = activity.getResources().getDisplayMetrics().widthPixels - 2 * activity.getResources().getDimensionPixelSize(R.dimen.u_main_dimen_10dp);
        // The height keeps a 48:120 ratio using integer division; for example, a width of 300
        // gives 300*48/120 = 120.
        assertEquals(width * 48 / 120, card(0).findViewById(R.id.act_card_view).getLayoutParams().height);
        card(0).findViewById(R.id.act_card_view).performClick();
        Intent web = nextStarted();
        assertEquals(MobileActivity.class.getName(), web.getComponent().getClassName());
        // The activity card opens MobileActivity with flow_type 17 and carries the page URL in
        // extra_url.
        assertEquals(17, web.getIntExtra("flow_type", 0));
        assertTrue(web.getStringExtra("extra_url").endsWith("/uapp/fe/activity?id=1"));
        // Builds the started page from that same intent, so the test can check which fragment it
        // hosts and which cookies it set.
        MobileActivity page = Robolectric.buildActivity(MobileActivity.class, web).setup().get();
        // The condition never holds, so this waits the full 200 ms and gives the fragment time to
        // attach.
        AppStart.settle(() -> false, 200);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BrowserFragment);
        String cookies = android.webkit.CookieManager.getInstance().getCookie(web.getStringExtra("extra_url"));
        // The signed-in user's open id and token must both be cookies on the page URL, so the page
        // is opened as that user.
        assertTrue(cookies, cookies != null && cookies.contains("open-id=" + u.openId) && cookies.contains("access-token=" + u.token));
        card(1).findViewById(R.id.title_card_view).performClick();
        assertEquals(UserTitleActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** How many visibility polls of the card wait on the main looper. */
    static int polls(ActivityCardView card) throws Exception {
        // These fields are read by reflection; a renamed field throws NoSuchFieldException and
        // fails the test.
        Field runnable = ActivityCardView.class.getDeclaredField("updateRunnable");
        runnable.setAccessible(true);
        Field next = Message.class.getDeclaredField("next");
        next.setAccessible(true);
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        int count = 0;
        // Walks the queue's linked list from its head through each message's next field, counting
        // the messages whose callback is this card's own updateRunnable instance.
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            count += m.getCallback() == runnable.get(card) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theActivityCardPollsOnceAndOnlyWhileOnTheWindow() throws Exception {
        launch();
        ActivityCardView cardView = card(0).findViewById(R.id.act_card_view);
        ((android.widget.BaseAdapter) ((android.widget.ListView) activity.findViewById(R.id.cards_lv)).getAdapter()).notifyDataSetChanged();
        AppStart.settle(() -> false, 0);
        assertEquals(1, polls(cardView));
        ViewGroup row = (ViewGroup) cardView.getParent();
        // Detaching the view drops its pending poll, and reattaching it queues exactly one poll
        // again.
        row.removeView(cardView);
        assertEquals(0, polls(cardView));
        row.addView(cardView);
        assertEquals(1, polls(cardView));
    }

    @Test
    public void anExpiredLoginClearsTheUserAndShowsTheServersMessage() throws Exception {
        // Saves an open id and token pair that the server refuses at auto-login.
        AppPrefs.peekInstance().saveUser(user("999", "expired", "old"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits until the refused auto-login has cleared the saved user.
        assertTrue(settle(() -> AppPrefs.peekInstance().getUser() == null));
        assertEquals("999", StandInServer.params(StandInServer.lastRequest("/auto_login")).get("open_id"));
        assertTrue(ShadowToast.showedToast("Login expired, please log in again"));
        // The tab reloads signed out: the bonus refused to the stale user's headers now loads.
        assertTrue(settle(() -> tab().findViewById(R.id.draw_reward_tv).isClickable()));
        // The latest bonus request carries no open-id header, so it was sent signed out.
        assertNull(StandInServer.lastRequest("/bonus").getHeader("open-id"));
    }

    @Test
    public void myTabShowsTheUserAndItsRefreshReloadsTheCoins() throws Exception {
        StandInServer.User u = signIn(40, true);
        launch();
        View my = tab();
        assertTrue(settle(() -> text(my, R.id.my_coin_tv).equals(str(R.string.u_coin, 40))));
        assertEquals(u.nickname, text(my, R.id.my_name_tv));
        // The coins change only on the server, so the tab can show them only after refreshTabTwo
        // reloads.
        u.coins = 75;
        activity.refreshTabTwo();
        assertTrue(settle(() -> text(my, R.id.my_coin_tv).equals(str(R.string.u_coin, 75))));
        // The refreshed coins are also saved to prefs.
        assertEquals(75, AppPrefs.peekInstance().getCoin());
    }

    @Test
    public void signInAndSignOutReachTheMainTab() throws Exception {
        launch();
        // Tapping draw while signed out starts the login flow, and the lines below finish that
        // flow by hand.
        tab().findViewById(R.id.draw_reward_tv).performClick();
        // The login flow ends as BaseLoginFragment ends it: user saved, the listener told.
        StandInServer.User u = StandInServer.newUser();
        LoginUser user = user(u.openId, u.token, u.nickname);
        AppPrefs.peekInstance().saveUser(user);
        LoginManager.getInstance().getStateListener().onLoginSuccess(user);
        assertTrue(settle(() -> text(card(1), R.id.game_user_name).equals("Stickman" + u.openId)));
        // The reload after login sends the new user's open id with the bonus request.
        assertEquals(u.openId, StandInServer.lastRequest("/bonus").getHeader("open-id"));
        assertEquals(u.nickname, text(tab(), R.id.my_name_tv));

        // The saved user is cleared before the notice goes out, so any reload the notice triggers
        // runs signed out.
        AppPrefs.peekInstance().clearUser();
        LoginEventCenter.getInstance().notifyLogout();
        assertTrue(settle(() -> card(1).findViewById(R.id.title_unbind_rl).getVisibility() == View.VISIBLE));
        // Waits the full 500 ms to show that no later reload puts the bound row back.
        AppStart.settle(() -> false, 500);
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.title_unbind_rl).getVisibility());
    }
}
