/*
 * Keeps the app's persisted state in one private SharedPreferences file: the logged-in user as
 * JSON, the bound account, cached lists and reward data, and one-time flags. Callers get the
 * lazily created singleton through getInstance. Private typed helpers do every read and write.
 * Writes are applied asynchronously, but reads see them at once.
 */
package com.bd.ad.game.union;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.model.GameInfo;
import com.bytedance.common.utility.g;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private volatile static AppPrefs instance;

    private Context context;

    private SharedPreferences prefs;

    /**
     * Only the first call's context is kept, and later arguments are ignored. UApplication makes
     * this call with the application context in the main process.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs(context);
                }
            }
        }
        return instance;
    }

    private AppPrefs(Context context) {
        this.context = context;
        if (prefs == null){
            prefs = context.getSharedPreferences("u_app_sp", Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns null until getInstance has run once, and never creates the instance.
     */
    public static AppPrefs peekInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    // user start
    public void saveUser(LoginUser user) {
        // A user missing either the token or the userId is not saved, and any user stored earlier
        // stays in place.
        if (user != null
                && !TextUtils.isEmpty(user.token)
                && !TextUtils.isEmpty(user.userId)) {
            putString("u_app_cur_user", user.toJson().toString());
        }
    }
    public void clearUser() {
        // The empty string is what getUser treats as "no user". The user's bound game account goes
        // with it, or the next user would inherit it.
        putString("u_app_cur_user", "");
        putString("u_bind_account", "");
    }

    /**
     * Returns null when no user is stored, which is the empty string on first run or after
     * clearUser. It also returns null when the stored JSON cannot be parsed or read back.
     */
    public LoginUser getUser() {
        try {
            String json = getString("u_app_cur_user", "");
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                return LoginUser.fromJson(new JSONObject(json));
            }
        } catch (Exception e) {
            g.b("LG_GAME_SDK", "JSONException:" + Log.getStackTraceString(e));
        }
        return null;
    }

    // imei
    public void saveImei(String imei) {
        putString("imei", imei);
    }
    public String getImei() {
        return getString("imei", "");
    }


    // coin
    public void saveCoin(int coin) {
        putInt("u_coin", coin);
    }
    public int getCoin() {
        // Returns 0 when no coin count has been saved.
        return getInt("u_coin", 0);
    }

    public void saveFirstShowUserTitle(boolean firstShow) {
        putBoolean("u_first_show_user_title", firstShow);
    }
    public boolean isFirstShowUserTitle() {
        // Defaults to true, so the title counts as first-shown until saveFirstShowUserTitle(false)
        // is written.
        return getBoolean("u_first_show_user_title", true);
    }

    // bind account
    public void saveBindAccount(String account) {
        putString("u_bind_account", account);
    }
    public String getBindAccount() {
        return getString("u_bind_account", "");
    }

    public void saveTnDownloadInfo(String info) {
        putString("u_tn_download_info", info);
    }
    public void saveFirstInstall(boolean firstInstall) {
        putBoolean("first_install", firstInstall);
    }

    public boolean isFirstInstall() {
        // Defaults to false while the flag has never been saved.
        return getBoolean("first_install",false);
    }

    /**
     * Both empty and malformed JSON yield null. Unlike getUser, this method catches only
     * JSONException.
     */
    public GameInfo getTnDownloadInfo() {
        String info = getString("u_tn_download_info", "");
        if (TextUtils.isEmpty(info)){
            return null;
        }
        try {
            return GameInfo.fromJson(new JSONObject(info));
        } catch (JSONException e) {
            g.b("LG_GAME_SDK", "JSONException:" + Log.getStackTraceString(e));
        }
        return null;
    }
    public void saveReportStartActive(boolean reported) {
        putBoolean("report_start_active", reported);
    }
    public boolean isReportStartActive() {
        return getBoolean("report_start_active", false);
    }

    public void saveToolsList(String info) {
        putString("tools_list", info);
    }

    public String getToolsList() {
        return getString("tools_list", "");
    }

    public void saveDailyReward(String info) {
        putString("daily_reward", info);
    }

    public String getDailyReward() {
        return getString("daily_reward", "");
    }

    public void saveRandomReward(String info) {
        putString("random_reward", info);
    }

    public String getRandomReward() {
        return getString("random_reward", "");
    }


    //活动列表
    public void saveActivityList(String info) {
        putString("Activity_list", info);
    }

    public String getActivityList() {
        return getString("Activity_list", "");
    }


    private void putString(String key, String value){
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // getter called right after sees the new value, but a process crash before the write can
        // lose it.
        prefs.edit().putString(key, value).apply();
    }
    private String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
    private void putBoolean(String key, boolean value){
        prefs.edit().putBoolean(key, value).apply();
    }
    private boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
    private void putInt(String key, int value){
        prefs.edit().putInt(key, value).apply();
    }
    private int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
