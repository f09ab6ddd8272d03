/*
 * Response model for a user's coin balance, nickname, avatar and login user.
 */
package com.bd.ad.game.union.model2;

import com.bd.ad.game.union.login.LoginUser;

public class Account extends BaseModel {
    public int coin;
    public String nickname;
    public String avatar;
    public LoginUser user;
}
