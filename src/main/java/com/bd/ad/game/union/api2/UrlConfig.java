/*
 * Holds the app's endpoint URLs as constants built from BaseUrl's two builders. The account, login
 * and web-page endpoints sit on one host, and the coin, bonus, tool, user, title and configuration
 * endpoints sit on the other. Every constant is computed once when the class initializes, so a
 * later change to union.server does not affect them.
 */
package com.bd.ad.game.union.api2;

public class UrlConfig extends BaseUrl {
    /**
     * With an override server this returns only the host part of its URL, without scheme or port;
     * otherwise it returns the fixed host name.
     */
    public static String getHost() {
        return SERVER != null ? android.net.Uri.parse(SERVER).getHost() : "u.gameunion.example";
    }

    //auth API
    public final static String authorizedLoginUrl = buildSnssdkUrl("/game_sdk/light_game/authorized_login");
    public final static String autoLoginUrl = buildSnssdkUrl("/game_sdk/light_game/auto_login");
    public final static String appCloudMobileLoginUrl =
            buildSnssdkUrl("/game_sdk/light_game/app_cloud_mobile_login");

    //h5 URL
    public final static String dealUrl = buildSnssdkUrl("/game_sdk/fe/deal");            // 用户协议
    public final static String clauseUrl = buildSnssdkUrl("/game_sdk/fe/clause");        // 游戏条款

    // 获取金币API
    public final static String getCoinsUrl = buildOhayooUrl("/code_u/app/get_coins");

    public final static String boostUrl = buildOhayooUrl("/api/v1/app/boost");
    public final static String bonusUrl = buildOhayooUrl("/api/v1/app/bonus");
    public final static String receiveBonusUrl = buildOhayooUrl("/api/v1/app/receive_bonus");
    public final static String toolUrl = buildOhayooUrl("/api/v1/app/tool");
    public final static String exchangeToolUrl = buildOhayooUrl("/api/v1/app/exchange_tool");
    public final static String userUrl = buildOhayooUrl("/api/v1/app/user");
    public final static String bindingAccountUrl = buildOhayooUrl("/api/v1/app/binding_account");
    // 称号列表、称号佩戴、解锁称号API
    public final static String titleUrl = buildOhayooUrl("/api/v1/app/title");
    public final static String useTitleUrl = buildOhayooUrl("/api/v1/app/use_title");
    public final static String newTitleUrl = buildOhayooUrl("/api/v1/app/new_title");
    //查询服务端APP配置信息API
    public final static String appConfUrl = buildOhayooUrl("/api/v1/app/app_conf");

}
