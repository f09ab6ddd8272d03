package com.bd.ad.game.union.login.listener;

import com.bd.ad.game.union.login.LoginUser;

/**
 * Receives the end of a login flow, either success or cancel.
 */
public interface LoginCallback {
    /**
     * Login success.
     */
    void onLoginSuccess2(LoginUser user);

    /**
     * Login cancel.
     */
    void onLoginCancel();
}
