/*
 * Receives a login's outcome: the user on success, or an error code and message.
 */
package com.bd.ad.game.union.login.listener;

import com.bd.ad.game.union.login.LoginUser;

public interface LoginResultCallback {
    /**
     * 登录成功
     */
    void onLoginSuccess(LoginUser user);
    /**
     * 登录失败
     */
    void onLoginError(int errorCode,String errorMessage);
}
