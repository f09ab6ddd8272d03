/*
 * Fills the two text views of the inflated layout from the values cached in AppPrefs first. For a
 * signed-in user it then starts a profile request whose handler wraps this fragment. a(Message)
 * stores the coin count and redraws. refresh runs when the view is created and whenever
 * refreshTabTwo is called.
 */
package com.bd.ad.game.union.activity.main;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.model2.Account;
import com.bd.ad.game.union.task.RewardApiClient;
import com.bytedance.common.utility.b.d;

/**
 * The "my" tab: the signed-in user's name and coins, as stored in AppPrefs, then as the server's
 * user reply gives them.
 */
public class TabTwoFragment extends BaseTabFragment implements d.a {
    private TextView nameTv;
    private TextView coinTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.u_main_my_tab_fragment, container, false);
        nameTv = root.findViewById(R.id.my_name_tv);
        coinTv = root.findViewById(R.id.my_coin_tv);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Shows name and coins from AppPrefs (a logged-out user gets the login hint and 0 coins), then
     * reloads them from the server for a signed-in user.
     */
    public void refresh() {
        // nameTv and coinTv are only set in onCreateView, so nothing is drawn or requested unless
        // isReady.
        if (!isReady()) {
            return;
        }
        LoginUser user = AppPrefs.peekInstance().getUser();
        nameTv.setText(user != null ? user.nickname : getString(R.string.u_my_un_login));
        coinTv.setText(getString(R.string.u_coin, user != null ? AppPrefs.peekInstance().getCoin() : 0));
        if (user != null) {
            Account req = new Account();
            req.userId = user.userId;
            req.token = user.token;
            // Each call builds a new client and handler, so every refresh starts its own request.
            new RewardApiClient(getActivity()).launchUserProfileTask(new d(this), req);
        }
    }

    @Override
    public void a(Message msg) {
        // Messages other than what 10 are dropped, as are replies after the view is gone or after
        // logout, so a late reply cannot store coins for a signed-out user.
        if (msg.what != 10 || !isReady() || AppPrefs.peekInstance().getUser() == null) {
            return;
        }
        Account account = (Account) msg.obj;
        // The coin count is stored first, so a later refresh shows the new value before its own
        // request returns.
        AppPrefs.peekInstance().saveCoin(account.coin);
        // An empty nickname keeps the name already on screen.
        if (!TextUtils.isEmpty(account.nickname)) {
            nameTv.setText(account.nickname);
        }
        coinTv.setText(getString(R.string.u_coin, account.coin));
    }

    @Override
    public void refreshTabTwo() {
        refresh();
    }
}
