package com.bd.ad.game.union.login.listener;

import com.bd.ad.game.union.login.LoginUser;

/**
 * Receives the end of a bind flow: a switch to another account, or a bound game account.
 */
public interface LoginCallback {
    /**
     * Switched to another account.
     */
    void onLoginSuccess(LoginUser user);

    /**
     * Game account bound.
     */
    void onBindSuccess();
}
