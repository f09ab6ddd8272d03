/*
 * Displays a user's title card. bindData fills the avatar, title icon, name, styled level and
 * day-count message and shows the bound layout, while showUnbound swaps to the unbound layout.
 * bindData also starts a main-thread task that checks once a second whether the card is on screen.
 * Each time the card goes from hidden to visible, the task reports a show event carrying the day
 * count, type and level from the last bindData. Detaching from the window stops that loop.
 */
package com.bd.ad.game.union.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.api2.ViewUtils;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.model.UserProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * description:头衔绑定和未绑定的展示卡片
 */
public class UserTitleCardView extends RelativeLayout {
    private View bindLayout;
    private View unbindLayout;

    private ImageView avatarView;
    private TextView nameView;
    private TextView levelView;
    private TextView msgView;
    private ImageView iconView;

    // 是否展示在页面上
    private boolean titleShown;
    /**
     * Bound to the main looper, so refreshTask runs on the UI thread, where the view's on-screen
     * state can be read.
     */
    private Handler handler;

    private long days;
    /**
     * titleType, level and days are copied from the latest bindData and read by reportShow.
     */
    private int titleType;
    private int level;

    public UserTitleCardView(Context context) {
        this(context, null);
    }

    public UserTitleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserTitleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.u_user_title_card_view_layout, this);
        bindLayout = rootView.findViewById(R.id.title_bind_rl);
        unbindLayout = rootView.findViewById(R.id.title_unbind_rl);
        avatarView = rootView.findViewById(R.id.game_user_avatar);
        nameView = rootView.findViewById(R.id.game_user_name);
        levelView = rootView.findViewById(R.id.game_level_tv);
        msgView = rootView.findViewById(R.id.game_user_msg);
        iconView = rootView.findViewById(R.id.title_icon_iv);
        handler = new Handler(Looper.getMainLooper());
    }

    public void bindData(UserProfile userProfile, int type) {
        titleType = type;
        // An empty avatar URL skips the load, leaving whatever the avatar view already shows.
        if (!TextUtils.isEmpty(userProfile.avatar)) {
            Glide.with(this)
                    .load(userProfile.avatar)
                    .placeholder(R.drawable.u_teniu_login_avatar)
                    .apply(new RequestOptions().circleCrop())
                    .into(avatarView);
        }
        if (!TextUtils.isEmpty(userProfile.titleIcon)) {
            Glide.with(this)
                    .load(userProfile.titleIcon)
                    .placeholder(R.drawable.u_title_card_ubbind_default)
                    .apply(new RequestOptions())
                    .into(iconView);
        }

        // days holds the day count since registration; the message text and the show report carry
        // it.
        days = AppUtils.daysSince(userProfile.registerTime);
        level = userProfile.grade;
        nameView.setText(userProfile.nickname);
        setLevelText(getContext(), levelView, userProfile.grade);
        // The 20sp dimen sets the size of the highlighted part of the message.
        setMsgText(getContext(), msgView, days, getResources().getDimensionPixelSize(R.dimen.u_main_dimen_20_sp));

        bindLayout.setVisibility(View.VISIBLE);
        unbindLayout.setVisibility(View.GONE);
        // removeCallbacks comes first so repeated bindData calls keep one polling loop instead of
        // stacking several; the first check runs one second later.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 1000);
        }
    }

    /**
     * Only swaps layouts; a polling loop started by an earlier bindData keeps running.
     */
    public void showUnbound() {
        bindLayout.setVisibility(View.GONE);
        unbindLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the polling loop so no more checks are posted after the view leaves the window.
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Reports only on the change from not shown to shown, so a card that stays visible does not
     * repeat the event. titleShown then records the current state, and the task reposts itself
     * every 1000 ms until removed.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            boolean shown = ViewUtils.isVisibleOnScreen(UserTitleCardView.this, 60);
            if (titleShown != shown && shown) {
                com.bytedance.common.utility.g.b("user_title_view", "onEventTitleShow");
                reportShow();
            }
            titleShown = shown;
            handler.postDelayed(this, 1000);
        }
    };


    private void reportShow() {
        // The first argument is whether AppPrefs currently holds a user; days is sent as a decimal
        // string.
        StatsReporter.reportTitleShow(AppPrefs.peekInstance().getUser() != null, "" + days, titleType, level);
    }


    /**
     * Sets everything from the third character to the end at 12sp, leaving the first two at the
     * view's own size; the formatted string needs at least two characters.
     */
    public static void setLevelText(Context context, TextView textView, int level) {
        String levelText = context.getResources().getString(R.string.u_user_title_level, level);
        SpannableString levelSpannable = new SpannableString(levelText);
        levelSpannable.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.u_main_dimen_12_sp)), 2, levelSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(levelSpannable);
    }

    /**
     * Highlights text from index 4 up to, but not including, the last character with the app text
     * color, textSize and bold italic: for a 12-character string that covers indices 4 to 10. The
     * formatted string needs at least five characters, or setSpan rejects the range.
     */
    public static void setMsgText(Context context, TextView textView, long days, int textSize) {
        String text = context.getResources().getString(R.string.u_user_title_msg, days);
        SpannableString textSpan = new SpannableString(text);
        int startIndex = 4;
        int endIndex = text.length() - 1;
        textSpan.setSpan(new ForegroundColorSpan(
                        context.getResources().getColor(R.color.u_text_color)),
                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new AbsoluteSizeSpan(textSize), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndex, endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(textSpan);
    }

}
