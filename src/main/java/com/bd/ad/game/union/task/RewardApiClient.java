/*
 * Sends reward, title, tool and account requests, and writes each reply back into the model object
 * the caller supplied. Each public launch or send method builds one private task around a request
 * model and calls enqueue. The task's buildHeaders and buildParams read that model, and its
 * parseResponse copies fields from the reply JSON back into it, sometimes also saving raw JSON
 * through AppPrefs. The only state RewardApiClient holds is a weak reference to the application
 * context, which most launchers pass to their task. Results are read from the model that was
 * passed in, so the caller needs to keep its own reference to it.
 */
package com.bd.ad.game.union.task;

import android.content.Context;
import android.text.TextUtils;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.api2.UrlConfig;
import com.bd.ad.game.union.model.GameInfo;
import com.bd.ad.game.union.model.UserProfile;
import com.bd.ad.game.union.api.HttpTasks;
import com.bd.ad.game.union.model2.Account;
import com.bd.ad.game.union.model2.Achievement;
import com.bd.ad.game.union.model2.Banner;
import com.bd.ad.game.union.model2.Campaign;
import com.bd.ad.game.union.model2.Detail;
import com.bd.ad.game.union.model2.Notice;
import com.bd.ad.game.union.model2.Prize;
import com.bd.ad.game.union.model2.Result;
import com.bd.ad.game.union.task.request.NewTitleRequest;
import com.bd.ad.game.union.task.request.TitleListRequest;
import com.bd.ad.game.union.task.request.UseTitleRequest;
import com.bd.ad.game.union.task.request.UserTitleInfoRequest;
import com.bytedance.common.utility.b.d;
import com.ss.android.e.a.a.c;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call creates a new task and keeps no reference to it after enqueue, so one client can
 * launch several requests.
 */
public class RewardApiClient extends HttpTasks {
    /**
     * Holds the application context, not the caller's, so a long-lived client does not pin an
     * activity; get() returns null once the context is collected, and that null is handed to the
     * task constructor.
     */
    private WeakReference<Context> contextRef;

    /**
     * getApplicationContext is called at once, so a null context fails here with a
     * NullPointerException.
     */
    public RewardApiClient(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public void launchCoinTask(d callback, Banner banner) {
        new CoinTask(contextRef.get(), callback, banner).enqueue();
    }

    public void launchActivityTask(d callback, Detail detail) {
        new ActivityTask(contextRef.get(), callback, detail).enqueue();
    }

    /**
     * Unlike the contextRef launchers, DailyBonusTask, BonusListTask and ToolListTask receive
     * whatever Context the caller passes, which may be an activity.
     */
    public void launchDailyBonusTask(Context context, d callback, Achievement achievement) {
        new DailyBonusTask(context, callback, achievement).enqueue();
    }

    public void launchBonusListTask(Context context, d callback, Prize prize) {
        new BonusListTask(context, callback, prize).enqueue();
    }

    public void launchToolListTask(Context context, d callback, Campaign campaign) {
        new ToolListTask(context, callback, campaign).enqueue();
    }

    public void launchToolTask(d callback, Notice notice) {
        new ToolTask(contextRef.get(), callback, notice).enqueue();
    }

    public void launchUserProfileTask(d callback, Account account) {
        new UserProfileTask(contextRef.get(), callback, account).enqueue();
    }

    public void launchAccountListTask(d callback, Result result) {
        new AccountListTask(contextRef.get(), callback, result).enqueue();
    }

    /**
     * A UserTitleInfoRequest goes through launchAccountListTask, so it is sent to
     * UrlConfig.bindingAccountUrl and parsed as a Result, with accounts appended to its entries
     * list.
     */
    public void send(d callback, UserTitleInfoRequest request) {
        launchAccountListTask(callback, request);
    }

    public void send(d callback, TitleListRequest request) {
        new TitleListTask(contextRef.get(), callback, request).enqueue();
    }

    public void send(d callback, NewTitleRequest request) {
        new TitleSummaryTask(contextRef.get(), callback, request).enqueue();
    }

    public void send(d callback, UseTitleRequest request) {
        new TitleStatusTask(contextRef.get(), callback, request).enqueue();
    }
    /**
     * POST to UrlConfig.useTitleUrl with game_open_id, title_id and app_id; parseResponse copies
     * nothing from the reply into the request.
     */
    private static class TitleStatusTask extends PostTask<UseTitleRequest> {
        private UseTitleRequest request;

        TitleStatusTask(Context context, d callback, UseTitleRequest request) {
            super(context, callback, UrlConfig.useTitleUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            // Every task builds this list the same way: userId and token each add one entry only
            // when non-empty, and TextUtils.isEmpty treats null as empty. A model with both fields
            // empty or null therefore yields an empty list.
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        /**
         * A null uid or titleId is stored as a null map value, since HashMap accepts nulls.
         */
        @Override
        protected Map<String, String> buildParams(UseTitleRequest request) {
            Map<String, String> params = new HashMap<>();
            params.put("game_open_id", request.uid);
            params.put("title_id", request.titleId);
            params.put("app_id", "YOUR_APP_ID");
            return params;
        }

        @Override
        protected void parseResponse(JSONObject json, UseTitleRequest item) throws Exception {
            ;
        }
    }

    /**
     * GET to UrlConfig.titleUrl; fills the title list and coin value into the same
     * TitleListRequest that was passed in.
     */
    private static class TitleListTask extends GetTask<TitleListRequest> {
        /**
         * Kept from the constructor because buildHeaders takes no argument, and parseResponse
         * writes here rather than into its model parameter.
         */
        private TitleListRequest request;

        public TitleListTask(Context context, d callback, TitleListRequest request) {
            super(context, callback, UrlConfig.titleUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        /**
         * uid is sent as game_open_id; userId, a separate field, travels only as the open-id entry
         * from buildHeaders.
         */
        @Override
        protected Map<String, String> buildParams(TitleListRequest request) {
            Map<String, String> params = new HashMap<>();
            params.put("game_open_id", request.uid);
            params.put("app_id", "YOUR_APP_ID");
            return params;
        }

        /**
         * Titles are appended to request.titles, which is never cleared here, so running the same
         * request twice accumulates duplicates. "coin" goes into coin and becomes 0 when
         * absent.
         */
        @Override
        protected void parseResponse(JSONObject json, TitleListRequest model) throws Exception {
            JSONArray array = json.optJSONArray("titles");
            // optInt also converts a numeric string such as "15" to 15; a missing or non-numeric
            // coin gives 0.
            request.coin = json.optInt("coin");
            if (array != null && array.length() > 0) {
                int count = array.length();
                for (int i = 0; i < count; ++i) {
                    // optJSONObject yields null for a non-object entry, and only items for which
                    // fromJson returns non-null are appended, so three entries with one null
                    // result add two titles.
                    com.bd.ad.game.union.model.Achievement item = com.bd.ad.game.union.model.Achievement.fromJson(array.optJSONObject(i));
                    if (item != null) {
                        request.titles.add(item);
                    }
                }
            }
        }
    }

    /**
     * GET to UrlConfig.newTitleUrl; fills the title list and total coin into the NewTitleRequest
     * that was passed in.
     */
    private static class TitleSummaryTask extends GetTask<NewTitleRequest> {
        /**
         * Kept so buildHeaders and parseResponse can reach the NewTitleRequest; parseResponse
         * writes here, not into its model parameter.
         */
        private NewTitleRequest request;

        public TitleSummaryTask(Context context, d callback, NewTitleRequest request) {
            super(context, callback, UrlConfig.newTitleUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        @Override
        protected Map<String, String> buildParams(NewTitleRequest request) {
            Map<String, String> params = new HashMap<>();
            params.put("game_open_id", request.uid);
            params.put("app_id", "YOUR_APP_ID");
            return params;
        }

        /**
         * Same shape as TitleListTask, but "total_coin" fills coin, and items are appended
         * without clearing.
         */
        @Override
        protected void parseResponse(JSONObject json, NewTitleRequest model) throws Exception {
            JSONArray array = json.optJSONArray("titles");
            // A reply carrying only "coin" and no "total_coin" leaves coin at 0.
            request.coin = json.optInt("total_coin");
            if (array != null && array.length() > 0) {
                int count = array.length();
                for (int i = 0; i < count; ++i) {
                    com.bd.ad.game.union.model.Achievement item = com.bd.ad.game.union.model.Achievement.fromJson(array.optJSONObject(i));
                    if (item != null) {
                        request.titles.add(item);
                    }
                }
            }
        }
    }

    /**
     * GET to UrlConfig.bindingAccountUrl; buildParams sends app_id alone, so userId and token
     * reach it only through buildHeaders.
     */
    private static class AccountListTask extends GetTask<Result> {
        private Result request;

        AccountListTask(Context context, d callback, Result request) {
            super(context, callback, UrlConfig.bindingAccountUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        @Override
        protected Map<String, String> buildParams(Result request) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", "YOUR_APP_ID");
            return params;
        }

        /**
         * Accounts are collected only when code is 0. Null entries and accounts with an empty
         * gameOpenId are dropped.
         */
        @Override
        protected void parseResponse(JSONObject json, Result request) throws Exception {
            // entries is only appended to, so running the task twice with the same Result adds the
            // same accounts again.
            if (request.code == 0) {
                JSONArray array = json.optJSONArray("accounts");
                if (array != null && array.length() > 0) {
                    int count = array.length();
                    for (int i = 0; i < count; ++i) {
                        UserProfile account = UserProfile.fromJson(array.optJSONObject(i));
                        if (account != null && !TextUtils.isEmpty(account.uid)) {
                                request.entries.add(account);
                        }
                    }
                }
            }
        }
    }

    /**
     * GET to UrlConfig.userUrl sending only app_id; userId and token travel through buildHeaders,
     * and the reply overwrites avatar, nickname and coin on every run.
     */
    private static class UserProfileTask extends GetTask<Account> {
        private Account request;

        UserProfileTask(Context context, d callback, Account request) {
            super(context, callback, UrlConfig.userUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        @Override
        protected Map<String, String> buildParams(Account request) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", "YOUR_APP_ID");
            return params;
        }

        /**
         * Missing fields become "" for strings and 0 for ints, because optString and optInt return
         * those defaults. "avatar" lands in avatar and "coin" in coin.
         */
        @Override
        protected void parseResponse(JSONObject json, Account request) throws Exception {
            request.avatar = json.optString("avatar");
            request.nickname = json.optString("nickname");
            request.coin = json.optInt("coin");
        }
    }

    /**
     * POST to UrlConfig.exchangeToolUrl with game_open_id and tool_id; unlike most tasks its
     * params carry no app_id, and parseResponse copies nothing back into the Notice.
     */
    private static class ToolTask extends PostTask<Notice> {
        private Notice request;

        ToolTask(Context context, d callback, Notice request) {
            super(context, callback, UrlConfig.exchangeToolUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        @Override
        protected Map<String, String> buildParams(Notice request) {
            Map<String, String> params = new HashMap<>();
            params.put("game_open_id", request.uid);
            // String concatenation turns toolId into its decimal text; for example, 7 becomes "7".
            params.put("tool_id", request.toolId + "");
            return params;
        }

        @Override
        protected void parseResponse(JSONObject json, Notice request) throws Exception {
            ;
        }
    }

    /**
     * GET to UrlConfig.toolUrl; the result is cached in AppPrefs and parsed into
     * request.tools.
     */
    private static class ToolListTask extends GetTask<Campaign> {
        /**
         * Kept for buildHeaders; parseResponse uses its own request parameter instead.
         */
        private Campaign request;

        ToolListTask(Context context, d callback, Campaign request) {
            super(context, callback, UrlConfig.toolUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        @Override
        protected Map<String, String> buildParams(Campaign request) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", "YOUR_APP_ID");
            return params;
        }

        /**
         * A missing or empty "tools" array leaves both the stored tools list and request.tools
         * unchanged. When it is present, the raw JSON is saved before parsing.
         */
        @Override
        protected void parseResponse(JSONObject json, Campaign request) throws Exception {
            JSONArray array = json.optJSONArray("tools");
            if (array != null && array.length() > 0) {
                // Saving before parsing means the cache holds the raw array even if
                // Campaign.parseList throws, in which case request.tools keeps its old value.
                AppPrefs.peekInstance().saveToolsList(array.toString());
                // Replaces request.tools rather than appending to it, unlike the title, account
                // and bonus tasks.
                request.tools = Campaign.parseList(array);
            }
        }
    }

    /**
     * POST to UrlConfig.boostUrl. The returned "coin" is written into coin, and is 0 when
     * absent.
     */
    private static class CoinTask extends PostTask<Banner> {
        private Banner request;

        public CoinTask(Context context, d callback, Banner request) {
            super(context, callback, UrlConfig.boostUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        /**
         * game_open_id comes from uid; the open-id entry in buildHeaders comes from userId.
         */
        @Override
        protected Map<String, String> buildParams(Banner request) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", "YOUR_APP_ID");
            params.put("game_open_id", request.uid);
            return params;
        }

        /**
         * Writes to the parameter rather than the field, and declares no exception because optInt
         * does not throw.
         */
        @Override
        protected void parseResponse(JSONObject json, Banner request) {
            request.coin = json.optInt("coin");
        }
    }

    /**
     * POST to UrlConfig.receiveBonusUrl; the reply's bonuses are appended to request.items.
     */
    private static class BonusListTask extends PostTask<Prize> {
        private Prize request;

        BonusListTask(Context context, d callback, Prize request) {
            super(context, callback, UrlConfig.receiveBonusUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        @Override
        protected Map<String, String> buildParams(Prize request) {
            Map<String, String> params = new HashMap<>();
            params.put("game_open_id", request.uid);
            // rewardId is sent as decimal text under bonus_id, so 12 becomes "12".
            params.put("bonus_id", request.rewardId + "");
            return params;
        }

        @Override
        protected void parseResponse(JSONObject json, Prize request) throws Exception {
            // A missing or empty bonuses array leaves items unchanged; items is never cleared, so
            // repeating the task with the same Prize adds the entries again.
            JSONArray array = json.optJSONArray("bonuses");
            if (array != null && array.length() > 0) {
                int count = array.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject obj = array.optJSONObject(i);
                    // Non-object entries yield null from optJSONObject and are skipped, so an
                    // array of object, number, object adds two items.
                    if (obj != null) {
                        request.items.add(Prize.Item.fromJson(obj));
                    }
                }
            }
        }
    }

    /**
     * GET to UrlConfig.bonusUrl that can refresh both the daily and the random reward, and their
     * saved copies, from one reply.
     */
    private static class DailyBonusTask extends GetTask<Achievement> {
        private Achievement request;

        DailyBonusTask(Context context, d callback, Achievement request) {
            super(context, callback, UrlConfig.bonusUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        @Override
        protected Map<String, String> buildParams(Achievement request) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", "YOUR_APP_ID");
            return params;
        }

        @Override
        protected void parseResponse(JSONObject json, Achievement request) throws Exception {
            // The two keys are handled independently. A reply with only random_bonus updates
            // randomReward and its saved copy, while dailyReward and the saved daily reward stay
            // as they were.
            JSONObject obj = json.optJSONObject("daily_bonus");
            if (obj != null) {
                // The raw object is saved before Badge.fromJson runs, so the saved copy changes
                // even if parsing throws.
                AppPrefs.peekInstance().saveDailyReward(obj.toString());
                request.dailyReward = Achievement.Badge.fromJson(obj);
            }
            obj = json.optJSONObject("random_bonus");
            if (obj != null) {
                AppPrefs.peekInstance().saveRandomReward(obj.toString());
                request.randomReward = Achievement.Badge.fromJson(obj);
            }
        }
    }

    /**
     * GET to UrlConfig.appConfUrl reading both the activity list and the app info from one reply.
     */
    private static class ActivityTask extends GetTask<Detail> {
        private Detail request;

        ActivityTask(Context context, d callback, Detail request) {
            super(context, callback, UrlConfig.appConfUrl, request);
            this.request = request;
        }

        @Override
        protected List<c> buildHeaders() {
            List<c> headers = new ArrayList<>();
            if (!TextUtils.isEmpty(request.userId))
                headers.add(new c("open-id", request.userId));
            if (!TextUtils.isEmpty(request.token))
                headers.add(new c("access-token", request.token));
            return headers;
        }

        @Override
        protected Map<String, String> buildParams(Detail request) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", "YOUR_APP_ID");
            return params;
        }

        @Override
        protected void parseResponse(JSONObject json, Detail request) throws Exception {
            JSONArray array = json.optJSONArray("activities");
            if (array != null && array.length() > 0) {
                // A non-empty activities array is saved and then parsed into request.cards,
                // replacing the previous list.
                AppPrefs.peekInstance().saveActivityList(array.toString());
                request.cards = Detail.parseList(array);
            } else if (request.code == 0) {
                AppPrefs.peekInstance().saveActivityList("");
            }
            // app_info is processed whatever happened with activities.
            JSONObject obj = json.optJSONObject("app_info");
            if (obj != null) {
                request.owner = GameInfo.fromJson(obj);
                // owner is assigned even when its downloadUrl is empty, but the raw app_info is
                // saved only when downloadUrl is non-empty, so a reply without one keeps the app
                // info saved earlier.
                if (request.owner != null
                        && !TextUtils.isEmpty(request.owner.downloadUrl)) {
                    AppPrefs.peekInstance().saveTnDownloadInfo(obj.toString());
                }
            }
        }
    }
}
