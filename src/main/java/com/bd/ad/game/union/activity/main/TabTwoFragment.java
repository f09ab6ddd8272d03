package com.bd.ad.game.union.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.login.LoginUser;

/**
 * The "my" tab: the signed-in user's name and coins, as stored in AppPrefs.
 */
public class TabTwoFragment extends BaseTabFragment {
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
     * Reloads name and coins from AppPrefs; a logged-out user gets the login hint and 0 coins.
     */
    public void refresh() {
        if (!isReady()) {
            return;
        }
        LoginUser user = AppPrefs.peekInstance().getUser();
        nameTv.setText(user != null ? user.nickname : getString(R.string.u_my_un_login));
        coinTv.setText(getString(R.string.u_coin, user != null ? AppPrefs.peekInstance().getCoin() : 0));
    }

    @Override
    public void refreshTabTwo() {
        refresh();
    }
}
