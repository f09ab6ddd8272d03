/*
 * Base for the main-screen tab fragments: it holds protected references to the host activity, a
 * handler and two request clients for subclasses to use. RefreshableFragment's two hooks,
 * a(Message) and onGetDidSuc all have empty bodies, so each tab overrides only what it needs.
 * Subclasses check isReady before touching views.
 */
package com.bd.ad.game.union.activity.main;

import android.app.Activity;
import android.os.Message;

import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.fragment.BaseFragment;
import com.bd.ad.game.union.login.request.LoginRequester;
import com.bd.ad.game.union.task.RewardApiClient;
import com.bytedance.common.utility.b.d;

/**
 * Base of the main-screen tabs. The refresh and message hooks do nothing unless a tab overrides
 * them.
 */
public abstract class BaseTabFragment extends BaseFragment implements RefreshableFragment {
    protected Activity activity;
    protected d handler;
    protected LoginRequester loginRequester;
    protected RewardApiClient rewardApiClient;

    /**
     * True while the view exists, so replies may touch it.
     */
    public boolean isReady() {
        return isViewActive();
    }

    /**
     * TabTwoFragment overrides this as its d.a callback.
     */
    public void a(Message msg) {
    }

    protected void refreshMainTab(LoginUser user) {
    }

    public void onGetDidSuc(String did) {
    }

    @Override
    public void refreshTabOne() {
    }

    @Override
    public void refreshTabTwo() {
    }
}
