/*
 * Shows newly earned titles and coins through the base reward dialog. It sets its own heading and
 * message after the base onCreate has found those views.
 */
package com.bd.ad.game.union.view;

import android.content.Context;
import android.os.Bundle;

import com.bd.ad.game.union.R;
import com.bd.ad.game.union.model.Achievement;

import java.util.List;

/**
 * description:获得的新头衔
 */
public class TitleGetNewDialog extends BaseTitleRewardDialog {

    public TitleGetNewDialog(Context context, List<Achievement> rewardList, int coin) {
        super(context, R.style.U_Dy_Float_Login_Theme);
        // Assigned here, before show, because the base onCreate passes rewards to the adapter.
        rewards = rewardList;
        coinCount = coin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.u_user_title_get_new);
        msgView.setText(R.string.u_user_title_get_new_msg);
    }

}
