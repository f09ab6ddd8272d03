/*
 * Each public method sends a fixed event name with fixed keys through onEvent. onEvent builds the
 * JSON params from alternating key and value arguments and sends one event per call. Events shared
 * between screens, such as game_download_start and reward_click, are told apart by a page or type
 * value rather than by the name. Booleans and ints stay typed in the JSON, and nothing is kept
 * between calls.
 */
package com.bd.ad.game.union.config;

import com.bd.ad.game.union.AbsApplication;
import com.ss.android.common.applog.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics events, each sent as one AppLog event with its values as JSON params.
 */
public class StatsReporter {

    /**
     * Where a login was started from; the value goes into the login_from_type extra and the login
     * events.
     */
    public enum LoginSource {
        START_GAME(1),
        DRAW_REWARD(2),
        TOOL_EXCHANGE(3),
        TITLE_CARD(4),
        SWITCH_ACCOUNT(5);

        /**
         * value differs from the ordinal: START_GAME has ordinal 0 but value 1, and SWITCH_ACCOUNT
         * has ordinal 4 but value 5, so the two are not interchangeable.
         */
        public final int value;

        LoginSource(int value) {
            this.value = value;
        }
    }

    /**
     * params holds key, value pairs.
     */
    private static void onEvent(String event, Object... params) {
        JSONObject json = new JSONObject();
        try {
            // An odd trailing argument is skipped because a pair needs i + 1 in range; e.g. 3
            // params give one pair. Keys must be Strings: any other key fails the cast with
            // ClassCastException, and only JSONException is caught.
            for (int i = 0; i + 1 < params.length; i += 2) {
                // Under org.json a null value removes the key, so a null gameOpenId, for instance,
                // leaves game_open_id out of the event.
                json.put((String) params[i], params[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        // Reached even after a failed put, which stops the loop; the event then goes out with only
        // the pairs added before the failure.
        b.b(AbsApplication.getInstance(), "event", event, null, 0, 0, json);
    }

    // login
    public static void reportLoginSelectShow(int loginFromType) {
        onEvent("login_select_show", "login_from", loginFromType);
    }

    public static void reportLogin(int loginFromType, boolean isDouyin, String gameOpenId) {
        // login_type is douyin when isDouyin is true, phone otherwise.
        onEvent("login_success", "login_from", loginFromType, "login_type", isDouyin ? "douyin" : "phone",
                "game_open_id", gameOpenId);
    }

    public static void reportLoginClick() {
        onEvent("title_page_login_click");
    }

    public static void reportBindGameClick() {
        onEvent("bind_game_click");
    }

    // game download and start
    public static void reportGameDownloadClick(String packageName) {
        // Shares its event name with reportDownloadStart; the page value bind_game versus main_tab
        // tells the two screens apart.
        onEvent("game_download_start", "page", "bind_game", "package", packageName);
    }

    public static void reportGameDownloadFinish(String packageName) {
        onEvent("game_download_finish", "page", "bind_game", "package", packageName);
    }

    public static void reportDownloadStart(String packageName) {
        onEvent("game_download_start", "page", "main_tab", "package", packageName);
    }

    public static void reportDownloadFinish(String packageName) {
        onEvent("game_download_finish", "page", "main_tab", "package", packageName);
    }

    public static void reportStartGameClick() {
        onEvent("start_game_click");
    }

    public static void reportGameActive(String packageName) {
        onEvent("game_active", "package", packageName);
    }

    public static void reportCoinDrawResult(boolean success, int code) {
        onEvent("start_game_coin_result", "success", success, "code", code);
    }

    // main tab
    public static void reportAccountInfo(boolean isLogin, String gameOpenId, int coin) {
        onEvent("account_info", "is_login", isLogin, "game_open_id", gameOpenId, "coin", coin);
    }

    public static void reportDailyRewardClick(String rewardId, boolean isLogin) {
        // Daily and random clicks share reward_click and differ only in type.
        onEvent("reward_click", "type", "daily", "reward_id", rewardId, "is_login", isLogin);
    }

    public static void reportRandomRewardClick(String rewardId, boolean isLogin) {
        onEvent("reward_click", "type", "random", "reward_id", rewardId, "is_login", isLogin);
    }

    public static void reportDailyRewardResult(String itemIds, boolean success, int code) {
        onEvent("reward_result", "type", "daily", "item_ids", itemIds, "success", success, "code", code);
    }

    public static void reportRandomRewardResult(String itemIds, boolean success, int code) {
        onEvent("reward_result", "type", "random", "item_ids", itemIds, "success", success, "code", code);
    }

    public static void reportRewardShow() {
        onEvent("reward_show");
    }

    public static void reportToolsShow(String toolIds) {
        onEvent("tools_show", "tool_ids", toolIds);
    }

    public static void reportCardShow(int position, int bannerId) {
        onEvent("activity_card_show", "position", position, "banner_id", bannerId);
    }

    public static void reportActivityCardClick(int position, int bannerId) {
        onEvent("activity_card_click", "position", position, "banner_id", bannerId);
    }

    public static void reportTitleCardClick(boolean isBound, int position) {
        onEvent("title_card_click", "is_bound", isBound, "position", position);
    }

    // titles
    public static void reportTitleShow(boolean isLogin, String days, int position, int level) {
        onEvent("title_card_show", "is_login", isLogin, "days", days, "position", position, "level", level);
    }

    public static void reportTitlePageShow(boolean isLogin, String gameOpenId, String days, int level) {
        onEvent("title_page_show", "is_login", isLogin, "game_open_id", gameOpenId, "days", days, "level", level);
    }

    public static void reportTitleReward(int count, String titleIds) {
        onEvent("title_reward_show", "count", count, "title_ids", titleIds);
    }
}
