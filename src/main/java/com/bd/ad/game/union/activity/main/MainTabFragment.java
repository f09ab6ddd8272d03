/*
 * Drives the main tab: a header that fades in on scroll, a start-game button tied to a download,
 * daily and random reward cards, a three-slot tool grid, and a list of activity cards with one
 * account-binding card. On creation it draws cached JSON from AppPrefs at once and fires requests
 * through rewardApiClient. Their results arrive in a(Message), which dispatches on the result
 * object's type to the handle methods that redraw the views. Login, logout and bind callbacks
 * re-run these requests and redraw the cards. checkLogin gates each reward claim, tool exchange
 * and game start behind a stored user and a valid bound profile, while a self-rescheduling
 * runnable and the download listener report display and download events through StatsReporter.
 */
package com.bd.ad.game.union.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.activity.UserTitleActivity;
import com.bd.ad.game.union.config.LoginEventCenter;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.download.DownloadManager;
import com.bd.ad.game.union.login.PeakxGameHelper;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.listener.LoginCallback;
import com.bd.ad.game.union.login.listener.LoginResultCallback;
import com.bd.ad.game.union.login.request.LoginRequester;
import com.bd.ad.game.union.login.request.model.PhoneLoginParams;
import com.bd.ad.game.union.model.BannerInfo;
import com.bd.ad.game.union.model.GameInfo;
import com.bd.ad.game.union.model.PageData;
import com.bd.ad.game.union.model.RewardInfo;
import com.bd.ad.game.union.model.UserProfile;
import com.bd.ad.game.union.task.RewardApiClient;
import com.bd.ad.game.union.model2.Achievement;
import com.bd.ad.game.union.model2.Banner;
import com.bd.ad.game.union.model2.Campaign;
import com.bd.ad.game.union.model2.Detail;
import com.bd.ad.game.union.model2.Prize;
import com.bd.ad.game.union.model2.Result;
import com.bd.ad.game.union.api2.ViewUtils;
import com.bd.ad.game.union.view.ActivityCardView;
import com.bd.ad.game.union.view.DrawRewardDialog;
import com.bd.ad.game.union.view.ExchangeDialog;
import com.bd.ad.game.union.view.LoadAllListView;
import com.bd.ad.game.union.view.NiceImageView;
import com.bd.ad.game.union.view.ToastHelper;
import com.bd.ad.game.union.view.UserTitleCardView;
import com.bd.ad.game.union.view.helper.ScrollHelper;
import com.bytedance.common.utility.b.d;
import com.bytedance.common.utility.g;
import com.bytedance.common.utility.m;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with LoginEventCenter in initPresenters and removed in onDestroy. checkLogin passes
 * it to LoginManager as the login callback, and a(Message) receives request results through the
 * handler built over this instance.
 */
public class MainTabFragment extends BaseTabFragment implements LoginEventCenter.LoginListener, LoginCallback, LoginResultCallback, d.a {
    public static final String LOG_TAG = "b";


    /**
     * Keyed by download URL. The start and progress callbacks set true; the pause, failure,
     * finish, install and idle callbacks set false. startGameDownload reads true as "already
     * running". downloadBind treats any present key, true or false, as "listener already bound"
     * and returns.
     */
    private Map<String, Boolean> downloadStates = new HashMap<>();
    private LoadAllListView cardsLv;
    private NestedScrollView scrollView;
    /**
     * Holds the result of the previous visibility check, so a show event is reported only when the
     * value flips from false to true.
     */
    private boolean toolsVisible; // 判断道具是否可见
    private boolean rewardVisible; // 判断奖励是否可见
    /**
     * Lets onResume skip its bind-account reload the first time, since initPresenters has just
     * requested the accounts.
     */
    private boolean firstResume = true;
    private GridView toolsGv;
    private ImageView rewardIcon;
    private TextView rewardTitleTv;
    private TextView rewardMsgTv;
    private TextView drawRewardTv;
    private ImageView rewardBoxIcon;
    private TextView rewardBoxTitleTv;
    private TextView rewardBoxMsgTv;
    private TextView drawRewardBoxTv;
    /**
     * Both start from cached JSON in loadCachedRewards and are replaced when handleRewardInfo gets
     * a zero code. The draw methods read their id, and showRewardCards may reset their drawn flag.
     */
    private Achievement.Badge dailyRewardInfo;
    private Achievement.Badge randomRewardInfo;
    private ToolAdapter toolAdapter;
    private CardAdapter cardAdapter;
    /**
     * Both are 0 until the first scroll event measures the content. scrollRange is 60% and
     * scrollOffset is 10% of the scrollable height.
     */
    private int scrollRange;
    private int scrollOffset;
    private LinearLayout mainTabBg;
    private LinearLayout toolCardLl;
    private RelativeLayout rewardRl;
    private TextView startGameTv;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.u_main_main_tab_fragment, container, false);
        mainTabBg = root.findViewById(R.id.main_tab_bg_ll);
        toolCardLl = root.findViewById(R.id.tool_card_ll);
        toolsGv = root.findViewById(R.id.tools_gv);
        scrollView = root.findViewById(R.id.scroll_view);
        rewardRl = root.findViewById(R.id.reward_rl);
        startGameTv = root.findViewById(R.id.start_game_tv);
        progressBar = root.findViewById(R.id.progress_bar);
        rewardIcon = root.findViewById(R.id.reward_icon);
        rewardTitleTv = root.findViewById(R.id.reward_title_tv);
        rewardMsgTv = root.findViewById(R.id.reward_msg_tv);
        drawRewardTv = root.findViewById(R.id.draw_reward_tv);
        rewardBoxIcon = root.findViewById(R.id.reward_box_icon);
        rewardBoxTitleTv = root.findViewById(R.id.reward_box_title_tv);
        rewardBoxMsgTv = root.findViewById(R.id.reward_box_msg_tv);
        drawRewardBoxTv = root.findViewById(R.id.draw_reward_box_tv);
        cardsLv = root.findViewById(R.id.cards_lv);
        initListeners();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every later step uses activity, so nothing is set up when the fragment is detached.
        activity = getActivity();
        if (activity == null) {
            return;
        }
        // initPresenters must run before the cache loaders because it creates handler, which
        // loadCachedProps uses to schedule visibilityChecker.
        initPresenters();
        loadCachedRewards();
        loadCachedProps();
        loadCachedCards();
    }

    @Override
    public void onResume() {
        super.onResume();
        g.b(LOG_TAG, "onResume");
        DownloadManager.peekInstance().rebindAll();
        // On later resumes, the accounts are fetched again only while no bound profile is known,
        // for example after the user left to bind one. These fetches are non-manual, so their
        // failures are not counted.
        if (!firstResume && LoginManager.getInstance().getBindUser() == null) {
            reloadBindAccounts();
        }
        firstResume = false;
    }

    private void initListeners() {
        // The header starts fully transparent, and onScroll raises its alpha as the page scrolls.
        mainTabBg.setBackgroundColor(Color.parseColor("#fffafafa"));
        mainTabBg.getBackground().setAlpha(0);
        scrollView.smoothScrollTo(0, 0);
        // The scroll listener drives the header fade. The three click handlers route through
        // checkLogin before claiming rewards or starting the game.
        scrollView.setOnScrollChangeListener(this::onScroll);
        ScrollHelper.setUp(scrollView);
        if (!PeakxGameHelper.isStickFightInstalled()) {
            startGameTv.setBackgroundColor(0);
        }
        startGameTv.setOnClickListener(this::onStartGameClick);
        drawRewardTv.setOnClickListener(this::onDrawRewardClick);
        drawRewardBoxTv.setOnClickListener(this::onDrawRewardBoxClick);
    }

    /**
     * Maps scroll position to an alpha of 0–255 for both this header and the activity's tab
     * layout. Example: content 2000 px taller than the value m.b returns gives range 1200 and
     * offset 200. y=800 gives min(600,1200)=600, so alpha is 600/1200*255=127. y=100 gives -100,
     * clamped to 0. y=2000 caps at 1200, so alpha is 255.
     */
    private void onScroll(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
        if (scrollRange == 0) {
            // Measured only once, on the first scroll, when the child has its laid-out height.
            int desHeight = scrollView.getChildAt(0).getHeight() - m.b(activity);
            scrollRange = (int) (desHeight * 0.6);
            scrollOffset = (int) (desHeight * 0.1);
        }
        int scrollY = Math.min(y - scrollOffset, scrollRange);
        scrollY = scrollY < 0 ? 0 : scrollY;
        int alpha = (int) ((scrollY / (float) scrollRange) * 255);
        mainTabBg.getBackground().setAlpha(alpha);
        ((MainActivity) activity).setTabLayoutAlpha(alpha);
    }

    /**
     * The click is reported before the login check, so clicks from logged-out users are counted
     * too. With a bound account, the button downloads the game if it is missing and launches it
     * otherwise.
     */
    private void onStartGameClick(View view) {
        StatsReporter.reportStartGameClick();

        if (!checkLogin(StatsReporter.LoginSource.START_GAME)) {
            return;
        }

        if (!PeakxGameHelper.isStickFightInstalled()) {
            startGameDownload();
        } else {
            startGame();
        }
    }

    private void onDrawRewardClick(View view) {
        drawDailyReward();
    }

    private void onDrawRewardBoxClick(View view) {
        drawRandomReward();
    }

    /**
     * Creates the request objects and fires the first four requests with manual=true. Failures of
     * these manual requests add to countNetworkError, unlike later refreshes.
     */
    private void initPresenters() {
        LoginEventCenter.getInstance().addLoginListener(this);
        handler = new d(this);
        loginRequester = new LoginRequester(activity);
        rewardApiClient = new RewardApiClient(activity);

        // Without a stored user, account info is reported as absent. Otherwise autoLogin runs, and
        // its PhoneLoginParams result is handled in a(Message), where some codes clear the stored
        // user.
        if (AppPrefs.peekInstance().getUser() == null) {
            StatsReporter.reportAccountInfo(false, "0", 0);
        } else {
            loginRequester.autoLogin(handler, AppPrefs.peekInstance().getUser());
        }

        bindStartGameButton();
        requestRewardInfo(true); // 奖励数据
        requestToolsList(true); // 道具数据
        requestCardList(true); // 卡片数据
        requestBindAccounts(true); // 绑定信息
    }

    /**
     * A parse failure is logged and leaves the field unchanged, so it may stay null.
     * showRewardCards then makes that card's button unclickable.
     */
    private void loadCachedRewards() {
        String dailyRewardJson = AppPrefs.peekInstance().getDailyReward();
        if (!TextUtils.isEmpty(dailyRewardJson)) {
            try {
                dailyRewardInfo = Achievement.Badge.fromJson(new JSONObject(dailyRewardJson));

            } catch (JSONException e) {
                g.b(LOG_TAG, "handleGetToolsList():" + Log.getStackTraceString(e));
            }
        }

        String randomRewardJson = AppPrefs.peekInstance().getRandomReward();
        if (!TextUtils.isEmpty(randomRewardJson)) {
            try {
                randomRewardInfo = Achievement.Badge.fromJson(new JSONObject(randomRewardJson));
            } catch (JSONException e) {
                g.b(LOG_TAG, "handleGetToolsList():" + Log.getStackTraceString(e));
            }
        }

        showRewardCards(dailyRewardInfo, randomRewardInfo);
    }

    /**
     * Falls back to an empty list on missing or malformed JSON.
     */
    private void loadCachedProps() {
        List<RewardInfo> items = new ArrayList<>();
        String json = AppPrefs.peekInstance().getToolsList();
        if (!TextUtils.isEmpty(json)) {
            try {
                items = Campaign.parseList(new JSONArray(json));
            } catch (JSONException e) {
                g.b(LOG_TAG, "handleGetToolsList():" + Log.getStackTraceString(e));
            }
        }

        // The three blank entries fill the grid's three slots until handleToolsList delivers
        // exactly three tools. bindToolItem skips any entry whose id is 0.
        if (items.isEmpty()) {
            // item 为空，当做loading来处理
            for (int i = 0; i < 3; i++) {
                items.add(new RewardInfo());
            }
        }

        toolAdapter = new ToolAdapter(activity, items);
        toolsGv.setAdapter(toolAdapter);

        // Starts the once-per-second visibility polling. handler must already exist here.
        handler.postDelayed(visibilityChecker, 1000);
    }

    /**
     * Must run before any call to updateUserProfile or handleCardList, which use cardAdapter.
     */
    private void loadCachedCards() {
        List<BannerInfo> cardInfos = new ArrayList<>();
        String json = AppPrefs.peekInstance().getActivityList();
        if (!TextUtils.isEmpty(json)) {
            try {
                cardInfos = Detail.parseList(new JSONArray(json));
            } catch (JSONException e) {
                g.b(LOG_TAG, "handleGetToolsList():" + Log.getStackTraceString(e));
            }
        }

        // Even with no cached cards, this yields one binding card, so the list is never empty.
        List<PageData> items = buildCardItems(cardInfos);

        cardAdapter = new CardAdapter(items);
        cardsLv.setAdapter(cardAdapter);
    }

    /**
     * Called again after each successful card-list response. Repeat calls are cheap because
     * downloadBind returns early for a URL it already tracks.
     */
    private void bindStartGameButton() {
        GameInfo game = AppPrefs.peekInstance().getTnDownloadInfo();
        if (game != null) {
            downloadBind(game.downloadUrl, game.packageName, game.name, startGameTv, progressBar);
        }
    }

    @Override
    public void notifyLogin() {
        g.b(LOG_TAG, "notifyLogin");
        requestCardList(false);
        requestToolsList(false);
        requestRewardInfo(false);
    }

    @Override
    public void notifyLogout() {
        g.b(LOG_TAG, "notifyLogout");
        refreshRewards();
        refreshProps();
        updateUserProfile(null);
        requestCardList(false);
        requestToolsList(false);
        requestRewardInfo(false);
        reloadBindAccounts();
    }

    /**
     * Has two stages. With no stored user, it starts a full login with the given source. With a
     * user but no valid bound profile, it starts the bind flow. It returns true only when both
     * exist, and callers stop on false.
     */
    private boolean checkLogin(StatsReporter.LoginSource loginSource) {
        if (AppPrefs.peekInstance().getUser() == null) {
            LoginManager.getInstance().startLogin(activity, loginSource, this);
            return false;
        }

        UserProfile bindUser = LoginManager.getInstance().getBindUser();
        if (bindUser == null || !bindUser.isValid()) {
            LoginManager.getInstance().startLoginForResult(activity, this);
            return false;
        }

        return true;
    }

    // 每日领奖
    private void drawDailyReward() {
        LoginUser user = AppPrefs.peekInstance().getUser();
        StatsReporter.reportDailyRewardClick(dailyRewardInfo != null ? dailyRewardInfo.id + "" : "0",
                user != null);

        if (!checkLogin(StatsReporter.LoginSource.DRAW_REWARD)) {
            g.b(LOG_TAG, "preLoginBindCheck  false");
            return;
        }

        UserProfile bindUser = LoginManager.getInstance().getBindUser();
        Prize req = new Prize();
        // Type 1 marks a daily claim. handleDrawDailyReward uses it to decide which button to grey
        // out and which result to report.
        req.type = 1;
        if (user != null) {
            req.userId = user.userId;
            req.token = user.token;
        }
        // 补全每日或随机的参数
        if (dailyRewardInfo != null) {
            req.rewardId = dailyRewardInfo.id;
        }
        // checkLogin has just returned true, which required getBindUser() to return a valid
        // profile.
        req.uid = bindUser.uid;

        rewardApiClient.launchBonusListTask(activity, handler, req);
    }

    // 随机领奖
    private void drawRandomReward() {
        LoginUser user = AppPrefs.peekInstance().getUser();
        StatsReporter.reportRandomRewardClick(randomRewardInfo != null ? randomRewardInfo.id + "" : "0",
                user != null);

        if (!checkLogin(StatsReporter.LoginSource.DRAW_REWARD)) {
            g.b(LOG_TAG, "preLoginBindCheck  false");
            return;
        }

        UserProfile bindUser = LoginManager.getInstance().getBindUser();
        Prize req = new Prize();
        req.type = 2;
        if (user != null) {
            req.userId = user.userId;
            req.token = user.token;
        }
        // 补全每日或随机的参数
        if (randomRewardInfo != null) {
            req.rewardId = randomRewardInfo.id;
        }
        req.uid = bindUser.uid;
        rewardApiClient.launchBonusListTask(activity, handler, req);
    }

    /**
     * Requests the coin granted for starting the game. Only the stored user is checked here
     * because startGame is reached after onStartGameClick has passed checkLogin.
     */
    private void drawStartGameCoin() {
        LoginUser user = AppPrefs.peekInstance().getUser();
        if (user == null) {
            g.b(LOG_TAG, "未登录 或者device_id 为空");
            return;
        }
        UserProfile bindUser = LoginManager.getInstance().getBindUser();

        Banner req = new Banner();
        req.uid = bindUser.uid;
        req.userId = user.userId;
        req.token = user.token;

        rewardApiClient.launchCoinTask(handler, req);
    }

    /**
     * If the launch fails, a toast is shown and no activity report or coin request is made.
     */
    private void startGame() {
        // the game could not be launched
        if (!PeakxGameHelper.launchGame(activity)) {
            ToastHelper.makeText(activity,
                    R.string.u_main_start_game_fail,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The first-install flag is saved by the download's installed callback when
        // waitingDownload is set. Together with the saved report flag, the game-active event is
        // sent at most once.
        if (AppPrefs.peekInstance().isFirstInstall() && !AppPrefs.peekInstance().isReportStartActive()) {
            StatsReporter.reportGameActive(PeakxGameHelper.getStickFightPackage());
            AppPrefs.peekInstance().saveReportStartActive(true);
        }
        drawStartGameCoin();
    }

    /**
     * When logged out, the request is sent without user fields. The result comes back as an
     * Achievement in a(Message).
     */
    private void requestRewardInfo(boolean isManual) {
        LoginUser user = AppPrefs.peekInstance().getUser();
        Achievement req = new Achievement();
        req.manual = isManual;
        if (user != null) {
            req.userId = user.userId;
            req.token = user.token;
        }
        rewardApiClient.launchDailyBonusTask(activity, handler, req);
    }

    private void requestToolsList(boolean isManual) {
        LoginUser user = AppPrefs.peekInstance().getUser();
        Campaign req = new Campaign();
        req.manual = isManual;
        if (user != null) {
            req.userId = user.userId;
            req.token = user.token;
        }

        rewardApiClient.launchToolListTask(activity, handler, req);
    }

    private void reloadBindAccounts() {
        requestBindAccounts(false);
    }

    /**
     * Unlike the other requests, this one is skipped entirely without a stored user.
     */
    private void requestBindAccounts(boolean isManual) {
        g.b(LOG_TAG, "getBindAccounts()");
        LoginUser user = AppPrefs.peekInstance().getUser();
        if (user == null) {
            g.b(LOG_TAG, "未登录 或者device_id 为空");
            return;
        }

        Result req = new Result();
        req.token = user.token;
        req.userId = user.userId;
        req.manual = isManual;

        rewardApiClient.launchAccountListTask(handler, req);
    }

    private void requestCardList(boolean isManual) {
        LoginUser user = AppPrefs.peekInstance().getUser();
        Detail req = new Detail();
        req.manual = isManual;
        if (user != null) {
            req.token = user.token;
            req.userId = user.userId;
        }

        rewardApiClient.launchActivityTask(handler, req);
    }

    /**
     * Attaches a listener to the game download that turns the button into a status and progress
     * display. The listener updates downloadStates and the button text and background as the
     * download moves through its states.
     */
    private void downloadBind(final String downloadUrl, final String packageName, final String name, final TextView buttonText, final ProgressBar progressBar) {
        g.b(LOG_TAG, "downloadBind()");
        // A URL with any recorded state already has a listener, so a second bind would only
        // duplicate callbacks.
        if (downloadStates.containsKey(downloadUrl)) {
            g.b(LOG_TAG, "downloadBind(): has been bind return ");
            return;
        }

        // The button's hashCode is the key for the DownloadManager registration. startGameDownload
        // and unbindDownload must pass the same startGameTv.hashCode() to reach it.
        int hashCode = buttonText.hashCode();
        g.b(LOG_TAG, "downloadBind(): hashCode:" + hashCode);

        // Each override below writes downloadStates for this URL. Only the two start/progress
        // bodies store true, and that value blocks a second startGameDownload.
        com.ss.android.d.a.b.d downloadListener = new com.ss.android.d.a.b.d() {
            @Override
            public void a() {
                g.b(LOG_TAG, "onIdle:" + downloadUrl);
                downloadStates.put(downloadUrl, false);
                buttonText.setText(R.string.u_main_start_game);
                progressBar.setProgress(100);
            }

            @Override
            public void a(com.ss.android.d.a.b.c downloadModel, com.ss.android.d.a.b.a_2 downloadController) {
                g.b(LOG_TAG, "onDownloadStart:" + downloadModel.a());
                downloadStates.put(downloadUrl, true);
            }

            @Override
            public void a(com.ss.android.d.a.c.e downloadInfo, int progress) {
                g.b(LOG_TAG, "onDownloadActive:" + progress);
                buttonText.setBackgroundColor(0);
                progressBar.setProgress(progress);
                // The button text shows the percentage, for example "45" formatted into
                // u_downloading when progress is 45.
                buttonText.setText(MainTabFragment.this.getString(R.string.u_downloading, progress));
                downloadStates.put(downloadUrl, true);
            }

            @Override
            public void b(com.ss.android.d.a.c.e downloadInfo, int progress) {
                g.b(LOG_TAG, "onDownloadPaused:" + downloadInfo.a);
                progressBar.setProgress(progress);
                buttonText.setBackgroundColor(0);
                downloadStates.put(downloadUrl, false);
                buttonText.setText(R.string.lg_tt_ss_download_continue);
            }

            @Override
            public void a(com.ss.android.d.a.c.e downloadInfo) {
                g.b(LOG_TAG, "onDownloadFailed:" + downloadInfo.a);
                buttonText.setBackground(MainTabFragment.this.getResources().getDrawable(R.drawable.u_main_start_game_bg));
                buttonText.setText(R.string.u_download);
                downloadStates.put(downloadUrl, false);
            }

            @Override
            public void b(com.ss.android.d.a.c.e downloadInfo) {
                g.b(LOG_TAG, "onInstalled:" + downloadInfo.a);
                downloadStates.put(downloadUrl, false);
                buttonText.setText(R.string.u_main_start_game);

                // Set only when the user started the download from this tab. The first-install
                // flag then lets startGame report game activity once.
                if (waitingDownload) {
                    AppPrefs.peekInstance().saveFirstInstall(true);
                }
            }

            @Override
            public void c(com.ss.android.d.a.c.e downloadInfo) {
                g.b(LOG_TAG, "onDownloadFinished:" + downloadInfo.e + ",hashCode:" + hashCode());
                downloadStates.put(downloadUrl, false);
                buttonText.setBackground(MainTabFragment.this.getResources().getDrawable(R.drawable.u_main_start_game_bg));
                buttonText.setText(R.string.u_install);
            }
        };

        g.b(LOG_TAG, "downloadBind() hashcode:" + hashCode + ":" + downloadUrl);
        DownloadManager.peekInstance().bind(activity, hashCode, downloadUrl, packageName, name, "", downloadListener);

        // The event listener reports only download_finish events, tagged with the package name.
        DownloadManager.OnHandleEventListener onHandleEventListener = event -> onDownloadEvent(packageName, event);
        DownloadManager.peekInstance().addEventListener(hashCode, onHandleEventListener);
    }

    /**
     * Static and stateless: it forwards a download_finish event to StatsReporter and ignores all
     * other event names. It returns false in every case.
     */
    private static boolean onDownloadEvent(String pkgName, com.ss.android.d.a.c.d event) {
        switch (event.a()) {
            case "download_finish":
                StatsReporter.reportDownloadFinish(pkgName);
                break;
        }
        return false;
    }

    /**
     * Needs a cached GameInfo with a download URL, otherwise it shows the start-fail toast. It
     * returns true without restarting when the URL is marked as downloading.
     */
    private boolean startGameDownload() {
        GameInfo game = AppPrefs.peekInstance().getTnDownloadInfo();
        if (game != null && !TextUtils.isEmpty(game.downloadUrl)) {
            waitingDownload = true;
            String url = game.downloadUrl;
            // A URL with no recorded state counts as not downloading.
            boolean downloading = downloadStates.get(url) != null ? downloadStates.get(url) : false;
            if (downloading) {
                g.b(LOG_TAG, "downloading: return:" + url);
                return true;
            }
            StatsReporter.reportDownloadStart(game.packageName);
            // Starts the download registered under the button's hash key in bindStartGameButton.
            return DownloadManager.peekInstance().download(startGameTv.hashCode());
        } else {
            ToastHelper.makeText(activity,
                    R.string.u_main_start_game_fail,
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Releases the registration keyed by the start button's hash, the same key downloadBind used.
     */
    private void unbindDownload() {
        g.b(LOG_TAG, "downloadUnBind");
        DownloadManager.peekInstance().unbind(startGameTv.hashCode());
    }

    @Override
    public void onDestroy() {
        // The download listener and login listener hold this fragment, so both are released before
        // destruction.
        unbindDownload();
        LoginEventCenter.getInstance().removeLoginListener(this);
        super.onDestroy();
    }

    @Override
    public void a(Message msg) {
        if (!isReady()) {
            return;
        }

        if (msg.obj == null || getActivity() == null) {
            return;
        }

        // The base class sees each accepted message before the type dispatch.
        super.a(msg);
        switch (msg.what) {
            // Dispatches on the model type. Each response class maps to one handler; a
            // PhoneLoginParams result is only logged.
            case 10:
                if (msg.obj instanceof PhoneLoginParams) {
                    g.b(LOG_TAG, "auto login suc");
                } else if (msg.obj instanceof Achievement) {
                    handleRewardInfo((Achievement) msg.obj);
                } else if (msg.obj instanceof Prize) {
                    handleDrawDailyReward((Prize) msg.obj);
                } else if (msg.obj instanceof Campaign) {
                    handleToolsList((Campaign) msg.obj);
                } else if (msg.obj instanceof Result) {
                    handleBindAccounts((Result) msg.obj);
                } else if (msg.obj instanceof Banner) {
                    handleCoinDraw((Banner) msg.obj);
                } else if (msg.obj instanceof Detail) {
                    handleCardList((Detail) msg.obj);
                }
                break;
            // Uses the same handlers as case 10 for most types. In this case, coin and reward
            // results also show the server message as a toast, and a PhoneLoginParams result may
            // clear the stored user.
            case 11:
                if (msg.obj instanceof PhoneLoginParams) {
                    final PhoneLoginParams params = (PhoneLoginParams) msg.obj;
                    // For these three codes, the stored user is cleared, the main tab is redrawn
                    // through MainActivity and the server message is shown. Any other code is
                    // ignored.
                    if (params.code == 10000
                            || params.code == 10001
                            || params.code == 10010) {
                        // 手机号登录失效
                        AppPrefs.peekInstance().clearUser();
                        ((MainActivity) activity).refreshTabOne();

                        ToastHelper.makeText(activity, params.message, Toast.LENGTH_LONG).show();
                    }
                } else if (msg.obj instanceof Achievement) {
                    handleRewardInfo((Achievement) msg.obj);
                } else if (msg.obj instanceof Campaign) {
                    handleToolsList((Campaign) msg.obj);
                } else if (msg.obj instanceof Banner) {
                    handleCoinDraw((Banner) msg.obj);
                    ToastHelper.makeText(activity, ((Banner) msg.obj).message, Toast.LENGTH_LONG).show();
                } else if (msg.obj instanceof Prize) {
                    Prize myRewardClaimRequest = (Prize) msg.obj;
                    handleDrawDailyReward(myRewardClaimRequest);
                    ToastHelper.makeText(activity, myRewardClaimRequest.message, Toast.LENGTH_LONG).show();
                } else if (msg.obj instanceof Detail) {
                    handleCardList((Detail) msg.obj);
                } else if (msg.obj instanceof Result) {
                    handleBindAccounts((Result) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The reward cards are redrawn only on code 0. A non-zero code counts as a network error only
     * for manual requests.
     */
    private void handleRewardInfo(Achievement baseData) {
        if (0 == baseData.code) {
            dailyRewardInfo = baseData.dailyReward;
            randomRewardInfo = baseData.randomReward;
            showRewardCards(dailyRewardInfo, randomRewardInfo);
        }

        if (0 != baseData.code && baseData.manual) {
            countNetworkError();
        }
    }

    private void refreshRewards() {
        showRewardCards(dailyRewardInfo, randomRewardInfo);
    }

    /**
     * Fills both reward cards. A null badge leaves its texts as they were but makes its button
     * unclickable. While no account is bound, drawn is forced to false on the held badge objects,
     * so the buttons show as claimable and lead into checkLogin.
     */
    private void showRewardCards(Achievement.Badge day, Achievement.Badge random) {
        if (day != null) {
            if (!LoginManager.getInstance().isBound()) {
                day.drawn = false;
            }

            rewardTitleTv.setText(day.title);
            rewardMsgTv.setText(day.desc);
            drawRewardTv.setBackgroundResource(day.drawn ? R.drawable.u_negative_btn : R.drawable.u_positive_bg);
            drawRewardTv.setText(day.drawn ? R.string.u_reward_drawed : R.string.u_reward_draw);
            drawRewardTv.setClickable(!day.drawn);

            // Glide loads the icon with a circle crop. Without a URL, the icon already in the view
            // stays.
            if (!TextUtils.isEmpty(day.iconUrl)) {
                com.bumptech.glide.Glide.with(this).load(day.iconUrl)
                        .placeholder(R.drawable.u_daily_reward_icon)
                        .apply(new com.bumptech.glide.request.RequestOptions().circleCrop())
                        .into(rewardIcon);
            }
        } else {
            drawRewardTv.setClickable(false);
        }

        if (random != null) {
            if (!LoginManager.getInstance().isBound()) {
                random.drawn = false;
            }

            rewardBoxTitleTv.setText(random.title);
            rewardBoxMsgTv.setText(random.desc);
            drawRewardBoxTv.setText(!random.drawn ? R.string.u_reward_draw : R.string.u_reward_drawed);
            drawRewardBoxTv.setBackgroundResource(!random.drawn ? R.drawable.u_positive_bg : R.drawable.u_negative_btn);
            drawRewardBoxTv.setClickable(!random.drawn);

            if (!TextUtils.isEmpty(random.iconUrl)) {
                com.bumptech.glide.Glide.with(this).load(random.iconUrl)
                        .placeholder(R.drawable.u_random_reward_icon)
                        .apply(new com.bumptech.glide.request.RequestOptions().circleCrop())
                        .into(rewardBoxIcon);
            }

        } else {
            drawRewardBoxTv.setClickable(false);
        }
    }

    /**
     * On code 0 with at least one item, the button selected by type is greyed and made
     * unclickable, and the won items are shown in a dialog. The result is reported in every case.
     */
    private void handleDrawDailyReward(Prize baseData) {
        g.b(LOG_TAG, "handleDrawDailyReward:" + baseData.rewardId);
        if (0 == baseData.code && !baseData.items.isEmpty()) {
            if (baseData.type == 1) {
                drawRewardTv.setText(R.string.u_reward_drawed);
                drawRewardTv.setBackgroundResource(R.drawable.u_negative_btn);
                drawRewardTv.setClickable(false);
            } else {
                drawRewardBoxTv.setClickable(false);
                drawRewardBoxTv.setText(R.string.u_reward_drawed);
                drawRewardBoxTv.setBackgroundResource(R.drawable.u_negative_btn);
            }

            new DrawRewardDialog(activity, baseData.items).show();
        }

        // Item ids of 0 are left out. For example, items with ids 5, 0 and 7 give "5,7", and no
        // items give "".
        String batchIds = "";
        if (baseData.items.size() > 0) {
            List<String> ids = new ArrayList<>();
            for (Prize.Item item : baseData.items) {
                if (item.id != 0) {
                    ids.add(item.id + "");
                }
            }
            batchIds = TextUtils.join(",", ids);
        }
        if (baseData.type == 1) {
            StatsReporter.reportDailyRewardResult(batchIds, 0 == baseData.code, baseData.code);
        } else {
            StatsReporter.reportRandomRewardResult(batchIds, 0 == baseData.code, baseData.code);
        }
    }

    /**
     * Rebinds the grid so bindToolItem re-applies the exchanged reset after logout. It does
     * nothing while the adapter has no data.
     */
    private void refreshProps() {
        List<RewardInfo> items = toolAdapter.getData();
        if (items == null || items.isEmpty()) {
            return;
        }

        toolAdapter.notifyDataSetChanged();
    }

    private void handleToolsList(Campaign baseData) {
        // The grid has three slots, so any other count leaves the current tools, cached or
        // placeholders, in place.
        if (0 == baseData.code && baseData.tools.size() == 3) {
            toolAdapter.setData(baseData.tools);
            toolAdapter.notifyDataSetChanged();
        }

        if (0 != baseData.code && baseData.manual) {
            countNetworkError();
        }
    }

    /**
     * Reports the ids of all current tools, placeholders included, as one comma-joined string.
     */
    private void reportToolsShown() {
        List<RewardInfo> dataList = toolAdapter.getData();
        if (dataList.isEmpty()) {
            return;
        }

        List<String> ids = new ArrayList<>();
        for (RewardInfo item : dataList) {
            ids.add(item.id + "");
        }
        StatsReporter.reportToolsShow(TextUtils.join(",", ids));
    }

    // 每秒检查道具栏和奖励区是否露出，首次露出时上报
    private Runnable visibilityChecker = new Runnable() {
        @Override
        public void run() {
            boolean visible = ViewUtils.isVisibleOnScreen(toolCardLl, 60);
            if (toolsVisible != visible && visible) {
                g.b(LOG_TAG, "onToolsShow");
                reportToolsShown();
            }
            toolsVisible = visible;

            // The same edge detection for the reward area, which reports a single show event.
            visible = ViewUtils.isVisibleOnScreen(rewardRl, 60);
            if (rewardVisible != visible && visible) {
                g.b(LOG_TAG, "onRewardShow");
                StatsReporter.reportRewardShow();
            }
            rewardVisible = visible;

            // Reposts itself, so the polling continues at one-second intervals.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Prefers the first returned account, which it also caches as JSON. With no entries, it keeps
     * the current bound profile. Account info is reported only for manual requests, and the
     * binding card is redrawn either way.
     */
    public void handleBindAccounts(Result baseData) {
        UserProfile userProfile = LoginManager.getInstance().getBindUser();
        if (!baseData.entries.isEmpty()) {
            userProfile = baseData.entries.get(0);
            if (userProfile != null) {
                AppPrefs.peekInstance().saveBindAccount(userProfile.json.toString());
            }
        }

        if (baseData.manual) {
            StatsReporter.reportAccountInfo(
                    true,
                    userProfile != null ? userProfile.uid : "0",
                    AppPrefs.peekInstance().getCoin());
        }

        updateUserProfile(userProfile);
    }

    // 网络错误计数累计
    private void countNetworkError() {
        networkErrorCount++;
        if (networkErrorCount == 3) {
            ToastHelper.makeText(activity,
                    R.string.u_network_error_main_page,
                    Toast.LENGTH_LONG).show();
            networkErrorCount = 0;
        }
    }

    private int networkErrorCount;

    /**
     * Puts the given profile, which may be null, on the binding card (type 2) and refreshes the
     * list. The first type-2 item is used, and the search starts from index 0.
     */
    private void updateUserProfile(UserProfile data) {
        List<PageData> items = cardAdapter.getData();
        if (items.isEmpty()) {
            return;
        }

        int pos = 0;
        for (PageData item : items) {
            if (item.type == 2) {
                pos = items.indexOf(item);
                break;
            }
        }
        PageData cardItem = items.get(pos);
        // The item is removed and re-inserted at the same index, so the card order is unchanged.
        items.remove(cardItem);
        cardItem.user = data;
        items.add(pos, cardItem);

        cardAdapter.setData(items);
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * A success toast is shown only when coins were granted. The "my" tab is refreshed in every
     * case so its balance can update.
     */
    private void handleCoinDraw(Banner baseData) {
        if (baseData.coin > 0) {
            ToastHelper.makeText(activity,
                    getString(R.string.u_coin_draw_suc, baseData.coin),
                    Toast.LENGTH_LONG).show();
        }

        ((MainActivity) activity).refreshMyTab();

        StatsReporter.reportCoinDrawResult(baseData.coin > 0, baseData.code);
    }

    /**
     * On success, the list is rebuilt with the binding card inserted and the download button is
     * bound again.
     */
    private void handleCardList(Detail baseData) {
        if (0 == baseData.code) {
            cardAdapter.setData(buildCardItems(baseData.cards));
            cardAdapter.notifyDataSetChanged();
            bindStartGameButton();
        }

        if (0 != baseData.code && baseData.manual) {
            countNetworkError();
        }
    }

    /**
     * Keeps top banners first, then inserts one binding card before the first non-top banner. For
     * example, [topA, topB, C, D] becomes topA, topB, bind, C, D. Empty input gives only the
     * binding card, and input made only of top banners gets none.
     */
    private List<PageData> buildCardItems(List<BannerInfo> cardInfos) {
        List<PageData> items = new ArrayList<>();

        items.clear();
        if (cardInfos.isEmpty()) {
            PageData item = new PageData();
            item.type = 2;
            item.user = LoginManager.getInstance().getBindUser();
            items.add(item);
        } else {
            boolean add = false;
            for (BannerInfo info : cardInfos) {
                if (!info.top && !add) {
                    add = true;
                    PageData bindItem = new PageData();
                    bindItem.type = 2;
                    bindItem.user = LoginManager.getInstance().getBindUser();
                    items.add(bindItem);
                }

                PageData item = new PageData();
                item.type = 1;
                item.banner = info;
                items.add(item);
            }
        }
        return items;
    }

    private boolean waitingDownload = false;

    /**
     * Backs the three-slot tool grid. The list reference is held directly, so setData callers must
     * call notifyDataSetChanged.
     */
    class ToolAdapter extends BaseAdapter {

        private List<RewardInfo> toolList;
        private Context context;

        ToolAdapter(Context context, List<RewardInfo> list) {
            this.context = context;
            this.toolList = list;
        }

        void setData(List<RewardInfo> list) {
            this.toolList = list;
        }

        List<RewardInfo> getData() {
            return toolList;
        }

        @Override
        public int getCount() {
            return toolList.size();
        }

        @Override
        public Object getItem(int i) {
            return toolList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Recycles rows through a ToolHolder stored as the view tag, so the view lookups happen
         * only when a row is inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RewardInfo info = toolList.get(i);
            ToolHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.u_main_prop_gridveiw_item_layout, viewGroup, false);
                holder = new ToolHolder();
                holder.icon = view.findViewById(R.id.prop_icon);
                holder.nameTv = view.findViewById(R.id.name_tv);
                holder.numTv = view.findViewById(R.id.u_icon_num_tv);
                holder.exchangeBtn = view.findViewById(R.id.exchange_btn);
                view.setTag(holder);
            } else {
                holder = (ToolHolder) view.getTag();
            }
            bindToolItem(info, holder, i);
            return view;
        }

        /**
         * Rows with id 0 (the loading placeholders) keep their inflated look. While no account is
         * bound, exchanged is forced to false so the button leads into checkLogin.
         */
        private void bindToolItem(RewardInfo item, ToolHolder holder, int index) {
            if (item.id == 0) {
                return;
            }

            if (!LoginManager.getInstance().isBound()) {
                item.exchanged = false;
            }

            if (!TextUtils.isEmpty(item.iconUrl)) {
                com.bumptech.glide.Glide.with(context).load(item.iconUrl)
                        .placeholder(R.drawable.u_tools_default_icon_101x101)
                        .apply(new com.bumptech.glide.request.RequestOptions())
                        .into(holder.icon);
            }

            if (!TextUtils.isEmpty(item.name)) {
                holder.nameTv.setText(item.name);
            }

            // Shows the tool's coin price formatted into u_coin.
            holder.numTv.setText(activity.getResources().getString(R.string.u_coin, item.coin));

            holder.exchangeBtn.setBackgroundResource(item.exchanged ? R.drawable.u_negative_btn : R.drawable.u_positive_bg);
            holder.exchangeBtn.setText(item.exchanged ? R.string.u_porp_exchanged : R.string.u_porp_exchange);
            // The listener is reset on every bind because recycled rows may carry another item's
            // listener and index.
            holder.exchangeBtn.setOnClickListener(view -> onExchangeClick(item, holder, index, view));
            holder.exchangeBtn.setClickable(!item.exchanged);
        }

        private void onExchangeClick(RewardInfo item, ToolHolder holder, int index, View view) {
            tryExchange(item, holder, index);
        }

        /**
         * Requires a bound account before the exchange dialog opens. checkLogin starts the missing
         * login or bind step itself.
         */
        private void tryExchange(RewardInfo item, ToolHolder holder, int index) {
            if (!checkLogin(StatsReporter.LoginSource.TOOL_EXCHANGE)) {
                return;
            }

            showExchangeDialog(item, holder, index);
        }

        /**
         * The dialog receives the item and its grid index. The success callback updates the holder
         * captured at bind time.
         */
        private void showExchangeDialog(RewardInfo item, ToolHolder holder, int index) {
            ExchangeDialog dialog = new ExchangeDialog(activity, item, index);
            dialog.show();
            dialog.setOnSuccessListener(() -> onExchangeSuccess(holder));
        }

        /**
         * Greys only the tapped row's button and refreshes the "my" tab. The item's exchanged flag
         * is not written here.
         */
        private void onExchangeSuccess(ToolHolder holder) {
            ToastHelper.makeText(activity,
                    R.string.u_tools_exchange_suc,
                    Toast.LENGTH_LONG).show();

            holder.exchangeBtn.setText(R.string.u_porp_exchanged);
            holder.exchangeBtn.setClickable(false);
            holder.exchangeBtn.setBackgroundResource(R.drawable.u_negative_btn);

            ((MainActivity) activity).refreshMyTab();
        }

        class ToolHolder {
            NiceImageView icon;
            TextView nameTv;
            TextView numTv;
            TextView exchangeBtn;
        }
    }

    /**
     * Renders both card kinds with one inflated layout and switches between the two child views by
     * type.
     */
    class CardAdapter extends BaseAdapter {
        List<PageData> cardList;

        CardAdapter(List<PageData> list) {
            cardList = list;
        }


        void setData(List<PageData> list) {
            cardList = list;
        }

        List<PageData> getData() {
            return cardList;
        }

        @Override
        public int getCount() {
            return cardList.size();
        }

        @Override
        public Object getItem(int i) {
            return cardList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getItemViewType(int pos) {
            // Returns the item's type, 1 for activity banners or 2 for the binding card.
            return ((PageData) getItem(pos)).type;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PageData item = cardList.get(i);
            CardHolder holder;
            if (view == null) {
                view = LayoutInflater.from(activity)
                        .inflate(R.layout.u_card_item_layout, viewGroup, false);
                holder = new CardHolder();
                holder.actCardView = view.findViewById(R.id.act_card_view);
                holder.titleCardView = view.findViewById(R.id.title_card_view);
                view.setTag(holder);
            } else {
                holder = (CardHolder) view.getTag();
            }
            bindCardItem(holder, item, i);
            return view;
        }

        /**
         * Type 1 shows the banner card and opens its URL when clicked. Any other type shows the
         * binding card, with the bound profile or the unbound state.
         */
        private void bindCardItem(CardHolder holder, PageData item, int index) {
            if (item.type == 1) {
                holder.actCardView.setVisibility(View.VISIBLE);
                holder.titleCardView.setVisibility(View.GONE);
                holder.actCardView.bind(item.banner, index);
                holder.actCardView.setOnClickListener(view -> onActClick(index, item, view));
            } else {
                holder.actCardView.setVisibility(View.GONE);
                holder.titleCardView.setVisibility(View.VISIBLE);
                if (item.user != null) {
                    holder.titleCardView.bindData(item.user, index);
                } else {
                    holder.titleCardView.showUnbound();
                }
                holder.titleCardView.setOnClickListener(view -> onTitleClick(item, index, view));
            }
        }

        private void onTitleClick(PageData item, int index, View view) {
            // Reports whether a profile was shown and the card's position, then opens
            // UserTitleActivity.
            StatsReporter.reportTitleCardClick(item.user != null, index);

            Intent intent = new Intent(MainTabFragment.this.getActivity(), UserTitleActivity.class);
            MainTabFragment.this.startActivity(intent);
        }

        private void onActClick(int index, PageData item, View view) {
            // Reports the card's position and banner id, then opens the banner URL in
            // MobileActivity.
            StatsReporter.reportActivityCardClick(index, item.banner.id);
            MobileActivity.startWebPage(activity, item.banner.url, " ");
        }

        class CardHolder {
            ActivityCardView actCardView;
            UserTitleCardView titleCardView;
        }
    }

    @Override
    public void onLoginSuccess(LoginUser user) {
        refreshMainTab(user);
        reloadBindAccounts();
    }

    @Override
    public void onBindSuccess() {
        // The binding card is redrawn with the profile the bind flow saved.
        refreshCards();
    }

    @Override
    public void onLoginError(int code, String message) {

    }

    @Override
    public void onGetDidSuc(String did) {
        g.b(LOG_TAG, "onGetDidSuc:" + did);
    }

    /**
     * MainActivity asks for this after the stored user was cleared: redraw the logged-out state.
     */
    @Override
    public void refreshTabOne() {
        notifyLogout();
    }

    @Override
    protected void refreshMainTab(LoginUser user) {
        // A null user leaves the tab as it is.
        if (user == null) {
            return;
        }

        ((MainActivity) activity).refreshAfterLogin();
    }

    private void refreshCards() {
        // Passes the current bound profile, which may be null, to updateUserProfile.
        UserProfile bindUser = LoginManager.getInstance().getBindUser();
        updateUserProfile(bindUser);
    }
}
