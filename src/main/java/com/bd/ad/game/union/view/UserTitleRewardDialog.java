/*
 * Shows the title rewards a user earned and writes a message whose reward count is highlighted. It
 * then reports that count together with the earned title ids. It relies on the base onCreate to
 * build the list and find the views before setting any text.
 */
package com.bd.ad.game.union.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.bd.ad.game.union.R;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.model.Achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * description:头衔获奖弹窗
 */
public class UserTitleRewardDialog extends BaseTitleRewardDialog {

    public UserTitleRewardDialog(Context context, List<Achievement> rewardList, int coin) {
        super(context, R.style.U_Dy_Float_Login_Theme);
        rewards = rewardList;
        coinCount = coin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.u_user_title_reward);


        // 奖励数量排除u币
        int rewardSize = 0;
        // When coinCount is above zero, one entry is left out of the count, in line with the base
        // adapter showing a coin tile at position 0: four entries and 50 coins give 3. An empty
        // list stays at 0.
        if (rewards.size() > 0) {
            rewardSize = coinCount > 0 ? rewards.size() - 1 : rewards.size();
        }

        SpannableString rewardSpannable = new SpannableString(getContext().getString(R.string.u_user_title_reward_msg, rewardSize));
        // The highlight covers the first place the count's digits appear in the formatted message.
        int start = rewardSpannable.toString().indexOf("" + rewardSize);
        int end = start + ("" + rewardSize).length();
        if (start < end) {
            rewardSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9C02")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rewardSpannable.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.u_main_dimen_16_sp)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rewardSpannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        msgView.setText(rewardSpannable);


        List<String> titleIds = new ArrayList<>();
        for (Achievement rewardInfo : rewards) {
            // Entries with id 0 are left out of the reported ids: ids 7, 0 and 12 report as
            // "7,12".
            if (rewardInfo.id != 0) {
                titleIds.add(rewardInfo.id + "");
            }
        }
        StatsReporter.reportTitleReward(rewardSize, TextUtils.join(",", titleIds));
    }

}
