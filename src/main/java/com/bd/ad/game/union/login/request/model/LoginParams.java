/*
 * Base for login request data: a numeric typeCode on top of the fields inherited from ErrorInfo,
 * plus the LoginType enum whose wire names go out as the login_type parameter.
 */
package com.bd.ad.game.union.login.request.model;

import com.bd.ad.game.union.net.ErrorInfo;

public abstract class LoginParams extends ErrorInfo {

    public int typeCode;

    public enum LoginType {
        LOGIN_TYPE_PHONE(0, "MOBILE_PHONE"),
        LOGIN_TYPE_TT(1, "TOUTIAO_AUTH"),
        LOGIN_TYPE_DY(2, "DOUYIN_AUTH"),
        LOGIN_TYPE_GUEST(-1, "GUEST");

        final int code;
        final String wireName;

        LoginType(int code, String wireName) {
            this.code = code;
            this.wireName = wireName;
        }

        public String getWireName() {
            return wireName;
        }
    }

    public LoginParams(int code) {
        this.typeCode = code;
    }
}
