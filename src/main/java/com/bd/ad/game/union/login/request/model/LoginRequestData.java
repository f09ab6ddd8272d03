/*
 * Carries one authorized login: the chosen LoginType goes in, the parsed LoginUser comes out on
 * success, and typeCode is always set to -1.
 */
package com.bd.ad.game.union.login.request.model;

import com.bd.ad.game.union.login.LoginUser;

public class LoginRequestData extends LoginParams {
    public LoginUser user;
    public LoginType loginType;

    public LoginRequestData(LoginType loginType) {
        super(-1);
        this.loginType = loginType;
    }
}
