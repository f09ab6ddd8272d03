/*
 * Shows the signed-in player's profile header (avatar, current title, name, level, play days)
 * above a list of titles, and lets the player switch their active title or sign in. On create,
 * loadData reads the cached login user and fills the header, then sends a title-list request and a
 * new-titles request through rewardApiClient. The a(Message) method routes each request object it
 * receives by its type: it builds the list, shows new-title dialogs, or applies a title change and
 * refetches the profile. The field userTitleInfo is shared state: request builders read its uid,
 * and fillData redraws the header from it, so it must be set before either runs.
 */
package com.bd.ad.game.union.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.activity.main.MainTabFragment;
import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.activity.BaseActivity;
import com.bd.ad.game.union.login.listener.LoginCallback;
import com.bd.ad.game.union.login.listener.LoginResultCallback;
import com.bd.ad.game.union.model.Achievement;
import com.bd.ad.game.union.model.UserProfile;
import com.bd.ad.game.union.task.RewardApiClient;
import com.bd.ad.game.union.task.request.NewTitleRequest;
import com.bd.ad.game.union.task.request.TitleListRequest;
import com.bd.ad.game.union.task.request.UseTitleRequest;
import com.bd.ad.game.union.task.request.UserTitleInfoRequest;
import com.bd.ad.game.union.view.StatusBarUtils;
import com.bd.ad.game.union.view.TitleGetNewDialog;
import com.bd.ad.game.union.view.ToastHelper;
import com.bd.ad.game.union.view.UserTitleCardView;
import com.bd.ad.game.union.view.UserTitleRewardDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.common.utility.b.d;
import com.bytedance.common.utility.g;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的称号页面
 */
public class UserTitleActivity extends BaseActivity implements LoginResultCallback, d.a {

    private ImageView backButton;
    private NestedScrollView scrollView;
    private ImageView avatarView;
    private TextView titleView;
    private ImageView titleBgView;
    private View nameLayout;
    private TextView nameView;
    private TextView levelView;
    private TextView msgView;
    private TextView loginView;
    private ImageView startGameLine;
    private ListView titleListView;
    private View loadFailLayout;
    private TextView reloadView;
    /**
     * Created in loadData and used by every fetch and use method, so none of them may run before
     * loadData.
     */
    private RewardApiClient rewardApiClient;
    /**
     * Passed with each request to rewardApiClient.send; it is built with this activity, whose
     * a(Message) method handles the request objects.
     */
    private d messageHandler;
    /**
     * Replaced on every title-list result; onUseTitleResult reads its data, which only exists
     * after a list has been shown.
     */
    private TitleAdapter adapter;
    /**
     * Null when no user is signed in or LoginManager has no bound profile; fillData then falls
     * back to the signed-out header.
     */
    private UserProfile userTitleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        backButton = findViewById(R.id.u_back);
        scrollView = findViewById(R.id.scroll_view);
        avatarView = findViewById(R.id.user_avatar_iv);
        titleBgView = findViewById(R.id.user_title_scroll);
        titleView = findViewById(R.id.user_title_tv);
        nameLayout = findViewById(R.id.user_name_ll);
        nameView = findViewById(R.id.game_user_name);
        levelView = findViewById(R.id.game_level_tv);
        msgView = findViewById(R.id.game_user_msg);
        loginView = findViewById(R.id.login_tv);
        startGameLine = findViewById(R.id.start_game_line);
        titleListView = findViewById(R.id.user_title_lv);
        loadFailLayout = findViewById(R.id.load_fail_ll);
        reloadView = findViewById(R.id.reload_tv);
        // Runs after every findViewById, because loadData calls fillData and showUnLoginState,
        // which write to these views.
        loadData();
        bindClickListeners();
    }

    private void loadData() {
        // Must be created before fetchTitleList and fetchNewTitles below, which send through both
        // objects.
        rewardApiClient = new RewardApiClient(this);
        messageHandler = new d(this);
        LoginUser loginUser = AppPrefs.peekInstance().getUser();
        if (loginUser == null) {
            showUnLoginState();
        } else {
            // A signed-in user can still get null here; fillData then shows the signed-out header
            // plus the bind text.
            userTitleInfo = currentUserProfile();
            fillData();
        }
        // The title list is requested even for guests, while fetchNewTitles returns at once
        // without a login user.
        fetchTitleList();
        fetchNewTitles();
        boolean isLogin = loginUser != null;
        // For a guest this reports uid "0", play time "0" and grade 0. With a profile, the play
        // time is the day count from AppUtils.daysSince as a string, for example 12 becomes "12".
        String uid = userTitleInfo == null ? "0" : userTitleInfo.uid;
        String playTime = userTitleInfo != null ? "" + AppUtils.daysSince(userTitleInfo.registerTime) : "0";
        StatsReporter.reportTitlePageShow(isLogin, uid, playTime, userTitleInfo != null ? userTitleInfo.grade : 0);
    }

    /**
     * 获取称号列表
     */
    private void fetchTitleList() {
        // userId and token are set only when signed in, and uid only when a profile is known, so a
        // guest request carries none of them.
        LoginUser loginUser = AppPrefs.peekInstance().getUser();
        TitleListRequest request = new TitleListRequest();
        if (loginUser != null) {
            request.userId = loginUser.userId;
            request.token = loginUser.token;
        }
        if (userTitleInfo != null) {
            request.uid = userTitleInfo.uid;
        }
        rewardApiClient.send(messageHandler, request);
    }

    /**
     * 获取新获得的称号
     */
    private void fetchNewTitles() {
        LoginUser loginUser = AppPrefs.peekInstance().getUser();
        // New titles are tied to an account, so guests skip this request and never see the reward
        // dialogs.
        if (loginUser == null) {
            return;
        }
        NewTitleRequest request = new NewTitleRequest();
        if (userTitleInfo != null) {
            request.uid = userTitleInfo.uid;
        }
        request.userId = loginUser.userId;
        request.token = loginUser.token;
        rewardApiClient.send(messageHandler, request);
    }

    /**
     * 获取用户称号信息
     */
    private void fetchUserTitleInfo() {
        // Called only after a title change succeeds, to reload the profile whose title text the
        // header shows.
        LoginUser loginUser = AppPrefs.peekInstance().getUser();
        if (loginUser == null) {
            g.b("UserTitleActivity", "\u672a\u767b\u5f55 \u6216\u8005device_id \u4e3a\u7a7a");
            return;
        }
        UserTitleInfoRequest request = new UserTitleInfoRequest();
        request.token = loginUser.token;
        request.userId = loginUser.userId;
        rewardApiClient.send(messageHandler, request);
    }

    /**
     * Leaves loginView alone, so its text stays as the layout set it unless fillData also sets the
     * bind text.
     */
    private void showUnLoginState() {
        nameLayout.setVisibility(View.GONE);
        titleBgView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        msgView.setText(R.string.u_user_title_un_login_msg);
    }

    /**
     * The null branch covers a signed-in user without a bound profile and offers binding. The
     * other branch hides loginView and fills every header field.
     */
    private void fillData() {
        if (userTitleInfo == null) {
            showUnLoginState();
            loginView.setText(R.string.u_user_title_bind);
        } else {
            loginView.setVisibility(View.GONE);
            String avatar = userTitleInfo.avatar;
            // 设置头像
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(this).load(avatar).placeholder(R.drawable.u_teniu_login_avatar)
                        .apply(new RequestOptions().circleCrop()).into(avatarView);
            }
            nameLayout.setVisibility(View.VISIBLE);
            // The title badge and its background are shown or hidden together, so an empty title
            // leaves no empty scroll graphic.
            if (!TextUtils.isEmpty(userTitleInfo.title)) {
                titleBgView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(userTitleInfo.title);
            } else {
                titleBgView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }
            nameView.setText(userTitleInfo.nickname);
            long playTime = AppUtils.daysSince(userTitleInfo.registerTime);
            UserTitleCardView.setLevelText(this, levelView, userTitleInfo.grade);
            // The play-day count goes to UserTitleCardView together with a 24sp pixel size, which
            // setMsgText uses to style the message.
            UserTitleCardView.setMsgText(this, msgView, playTime, getResources().getDimensionPixelSize(R.dimen.u_main_dimen_24_sp));
        }
    }

    private void bindClickListeners() {
        loginView.setOnClickListener(v -> onLoginClick(v));
        reloadView.setOnClickListener(v -> onReloadClick(v));
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    private void onLoginClick(View view) {
        login();
        StatsReporter.reportLoginClick();
    }

    private void onReloadClick(View view) {
        // Only the title list is retried, because the fail layout is shown only when a title-list
        // request comes back with what 11.
        fetchTitleList();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * With no login user, startLogin gets this activity as the result callback, so the activity's
     * own onLoginSuccess runs. Otherwise startLoginForResult uses an anonymous callback that
     * refreshes only on an account switch or a bind.
     */
    private void login() {
        LoginUser loginUser = AppPrefs.peekInstance().getUser();
        if (loginUser == null) {
            LoginManager.getInstance().startLogin(this, StatsReporter.LoginSource.TITLE_CARD, this);
            return;
        }
        LoginManager.getInstance().startLoginForResult(this, new LoginCallback() {
            @Override
            public void onLoginSuccess(LoginUser user) {
                // 登录了另一个账号时才刷新
                if (user != null && !loginUser.userId.equals(user.userId)) {
                    userTitleInfo = currentUserProfile();
                    if (userTitleInfo == null) {
                        return;
                    }
                    UserTitleActivity.this.onLoginSuccess(user);
                    return;
                }
                g.b("UserTitleActivity", "login same account return");
            }

            @Override
            public void onBindSuccess() {
                refreshAfterBind();
            }
        });
    }

    private UserProfile currentUserProfile() {
        return LoginManager.getInstance().getBindUser();
    }

    private void showTitleList(TitleListRequest request) {
        // Shows the scroll view again and hides the fail layout, undoing what a what-11 title-list
        // result did.
        scrollView.setVisibility(View.VISIBLE);
        loadFailLayout.setVisibility(View.GONE);
        startGameLine.setVisibility(View.VISIBLE);
        // The adapter wraps request.titles directly, so later edits through the adapter act on
        // that request's list.
        adapter = new TitleAdapter(this, request.titles);
        titleListView.setAdapter(adapter);
        titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
        });
    }

    /**
     * Guests return without a request, but rows only get a use listener when a title is obtained.
     */
    private void useTitle(Achievement achievement) {
        LoginUser loginUser = AppPrefs.peekInstance().getUser();
        if (loginUser == null) {
            return;
        }
        UseTitleRequest request = new UseTitleRequest();
        request.userId = loginUser.userId;
        request.token = loginUser.token;
        if (userTitleInfo != null) {
            request.uid = userTitleInfo.uid;
        }
        // The id is sent as a string, for example 7 becomes "7", because onUseTitleResult matches
        // rows by the same string form.
        request.titleId = "" + achievement.id;
        rewardApiClient.send(messageHandler, request);
    }

    private void onUseTitleResult(UseTitleRequest request) {
        // On code 0, exactly the row whose id string equals titleId gets using true and every
        // other row gets false. For example, with rows 3, 7 and 9 and titleId "7", only row 7 is
        // marked. The refetch then updates the header title.
        if (request.code == 0) {
            List<Achievement> list = new ArrayList<>();
            for (Achievement item : adapter.data) {
                item.using = ("" + item.id).equals(request.titleId);
                list.add(item);
            }
            adapter.setData(list);
            adapter.notifyDataSetChanged();
            fetchUserTitleInfo();
            ToastHelper.makeText(this, R.string.u_user_title_use_suc, Toast.LENGTH_LONG).show();
        } else {
            // Any other code shows the message from the request instead of the success text.
            ToastHelper.makeText(this, request.message, Toast.LENGTH_LONG).show();
        }
    }

    private void onNewTitles(NewTitleRequest request) {
        // An empty result shows no dialog and does not refetch the list.
        if (request.titles.isEmpty()) {
            return;
        }
        // The first time, all titles appear in one reward dialog and the flag is cleared, so later
        // batches go through the one-by-one dialogs starting at index 0.
        if (AppPrefs.peekInstance().isFirstShowUserTitle()) {
            showRewardDialog(request);
            AppPrefs.peekInstance().saveFirstShowUserTitle(false);
        } else {
            showNewTitleDialog(request, 0);
        }
        // A coin award refreshes the main screen's My tab; the list is then refetched so new
        // titles show as obtained.
        if (request.coin > 0) {
            MainActivity.getInstance().refreshMyTab();
        }
        fetchTitleList();
    }

    private void onUserTitleInfo(UserTitleInfoRequest request) {
        // Only the first entry is used and saved as JSON in AppPrefs. If the list is empty,
        // fillData redraws from the previous userTitleInfo.
        if (!request.entries.isEmpty()) {
            userTitleInfo = request.entries.get(0);
            if (userTitleInfo != null) {
                AppPrefs.peekInstance().saveBindAccount(userTitleInfo.json.toString());
            }
        }
        fillData();
        // Every MainTabFragment held by MainActivity gets the same request, so those tabs can
        // update their bound-account data.
        for (Fragment fragment : MainActivity.getInstance().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainTabFragment) {
                ((MainTabFragment) fragment).handleBindAccounts(request);
            }
        }
    }

    private void showRewardDialog(NewTitleRequest request) {
        // Stops before building a dialog for an activity that is closing.
        if (isFinishing()) {
            return;
        }
        if (request.titles.isEmpty()) {
            return;
        }
        if (request.coin > 0) {
            Achievement header = new Achievement();
            header.coin = request.coin;
            // This prepends a header entry that carries only coin, and it changes
            // request.titles itself. For example, 3 titles with coin 2 become 4 entries, and
            // the dialog gets that longer list.
            request.titles.add(0, header);
        }
        new UserTitleRewardDialog(this, request.titles, request.coin).show();
    }

    /**
     * 逐个显示新称号，关闭后显示下一个
     */
    private void showNewTitleDialog(NewTitleRequest request, int index) {
        // isFinishing also ends the dismiss chain if the activity closes while the dialogs are
        // still showing.
        if (isFinishing()) {
            return;
        }
        // Ends the chain once index passes the last title. For example, with 2 titles, indexes 0
        // and 1 show and index 2 does nothing.
        if (!request.titles.isEmpty() && index <= request.titles.size() - 1) {
            List<Achievement> list = new ArrayList<>();
            Achievement achievement = request.titles.get(index);
            // Only a title with coin > 0 gets the header entry in front of it. Otherwise the
            // dialog list holds just that title.
            if (achievement.coin > 0) {
                Achievement header = new Achievement();
                header.coin = achievement.coin;
                list.add(header);
            }
            list.add(achievement);
            // Each dialog gets a new list of one or two entries, so request.titles is not modified
            // here, unlike in showRewardDialog.
            TitleGetNewDialog dialog = new TitleGetNewDialog(this, list, achievement.coin);
            dialog.show();
            // The listener is attached after show, and each dismissal calls this method again with
            // the next index.
            dialog.setOnDismissListener(dialogInterface -> onNewTitleDialogDismiss(request, index, dialogInterface));
        }
    }

    private void onNewTitleDialogDismiss(NewTitleRequest request, int index, DialogInterface dialogInterface) {
        // The dialogInterface argument is not used. Only the request and index drive the next
        // step.
        g.b("UserTitleActivity", "showNewTitleDialog() dismiss");
        showNewTitleDialog(request, index + 1);
    }

    @Override
    public void a(Message message) {
        // For what 10, each of the four request types goes to its handler. For what 11, a title
        // list shows the fail layout and a title change still goes to onUseTitleResult; other
        // types and other values are ignored.
        int what = message.what;
        if (what != 10) {
            if (what == 11) {
                if (message.obj instanceof TitleListRequest) {
                    scrollView.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                } else if (message.obj instanceof UseTitleRequest) {
                    onUseTitleResult((UseTitleRequest) message.obj);
                }
            }
        } else if (message.obj instanceof TitleListRequest) {
            showTitleList((TitleListRequest) message.obj);
        } else if (message.obj instanceof UseTitleRequest) {
            onUseTitleResult((UseTitleRequest) message.obj);
        } else if (message.obj instanceof NewTitleRequest) {
            onNewTitles((NewTitleRequest) message.obj);
        } else if (message.obj instanceof UserTitleInfoRequest) {
            onUserTitleInfo((UserTitleInfoRequest) message.obj);
        }
    }

    /**
     * Runs the same reload as onLoginSuccess, but without the null check or the main-screen
     * refresh.
     */
    private void refreshAfterBind() {
        g.b("UserTitleActivity", "bind suc refresh");
        userTitleInfo = LoginManager.getInstance().getBindUser();
        fillData();
        fetchTitleList();
        fetchNewTitles();
    }

    @Override
    public void onLoginSuccess(LoginUser user) {
        // A null user leaves the page unchanged.
        if (user == null) {
            return;
        }
        g.b("UserTitleActivity", "login suc refresh");
        userTitleInfo = LoginManager.getInstance().getBindUser();
        fillData();
        fetchTitleList();
        fetchNewTitles();
        // MainActivity is also refreshed so the rest of the app reflects the new login.
        MainActivity.getInstance().refreshAfterLogin();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.u_activity_user_title_layout;
    }

    @Override
    public void onLoginError(int code, String message) {}

    /**
     * Lists Achievement rows. The data is swapped with setData, and callers must then call
     * notifyDataSetChanged themselves.
     */
    class TitleAdapter extends BaseAdapter {

        private Context context;
        private List<Achievement> data;

        void setData(List<Achievement> data) {
            this.data = data;
        }

        TitleAdapter(Context context, List<Achievement> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Achievement item = data.get(position);
            ViewHolder holder;
            // Inflates a row only when there is no view to recycle. The ViewHolder stored as the
            // tag saves repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.u_user_title_item_layout, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.icon_iv);
                holder.name = convertView.findViewById(R.id.name_tv);
                holder.msg = convertView.findViewById(R.id.msg_tv);
                holder.usingBtn = convertView.findViewById(R.id.using_btn);
                holder.weekValid = convertView.findViewById(R.id.week_valid_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindView(holder, item);
            return convertView;
        }

        private void bindView(ViewHolder holder, Achievement item) {
            holder.name.setText(item.name);
            holder.msg.setText(item.description);
            // A reused row drops the previous title's click handler and weekly mark.
            holder.usingBtn.setOnClickListener(null);
            holder.weekValid.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.icon)) {
                Glide.with(UserTitleActivity.this.getApplicationContext()).load(item.icon)
                        .placeholder(R.drawable.u_title_item_unbind_default).apply(new RequestOptions()).into(holder.icon);
            }
            // Obtained titles show a bold button. The title in use shows the using text and gets
            // no click listener, so only unused obtained titles can be chosen.
            if (item.obtained) {
                holder.usingBtn.setTextColor(Color.parseColor("#333333"));
                holder.usingBtn.setText(item.using ? R.string.u_user_title_using : R.string.u_user_title_use);
                holder.usingBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.usingBtn.setGravity(Gravity.CENTER);
                holder.usingBtn.setBackgroundResource(item.using ? R.drawable.u_negative_btn : R.drawable.u_positive_bg);
                if (!item.using) {
                    holder.usingBtn.setOnClickListener(v -> onUseClick(item, v));
                }
                // The weekly mark is shown only for obtained titles; for all others it stays
                // hidden by the reset above.
                if (item.isWeekValid()) {
                    holder.weekValid.setVisibility(View.VISIBLE);
                }
            } else {
                // Titles not yet obtained show their progress text, right-aligned and without a
                // button background.
                holder.usingBtn.setBackground(null);
                holder.usingBtn.setTextColor(Color.parseColor("#ff333333"));
                holder.usingBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.usingBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // 进度文本中 "/" 及之前的部分置灰
                int slashIndex = item.progress.indexOf("/");
                if (slashIndex == -1) {
                    holder.usingBtn.setText(item.progress);
                    // With no slash, the whole progress text is gray.
                    holder.usingBtn.setTextColor(Color.parseColor("#ff999999"));
                } else {
                    SpannableString spannable = new SpannableString(item.progress);
                    // For "3/10", slashIndex is 1 and the span covers indexes 0 to 1, so "3/" is
                    // gray and "10" keeps the darker color set above.
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff999999")), 0, slashIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.usingBtn.setText(spannable);
                }
            }
        }

        private void onUseClick(Achievement item, View view) {
            // Passes the row's Achievement to the activity, whose result handler later marks it as
            // the title in use.
            UserTitleActivity.this.useTitle(item);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Caches one row's views. The holder is stored as the row's tag and read back when the row
         * is recycled.
         */
        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView msg;
            TextView weekValid;
            TextView usingBtn;
        }
    }
}
