/*
 * Process-wide holder for login flow state. Callers start login or account switching through it.
 * It first stores the listener they pass, then opens MobileActivity or a fragment inside it, and
 * the flow's screens later read the listener through the getters and clear it. initSdk registers
 * the application context and a network adapter backed by NetworkClient through
 * com.ss.android.a.c.a. The bind helpers read cached account data from AppPrefs.
 */
package com.bd.ad.game.union.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.UApplication;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.fragment.AlreadyBindFragment;
import com.bd.ad.game.union.login.fragment.LoginSelectFragment;
import com.bd.ad.game.union.login.listener.BaseLoginListener;
import com.bd.ad.game.union.login.listener.LoginCallback;
import com.bd.ad.game.union.login.listener.LoginResultCallback;
import com.bd.ad.game.union.model.UserProfile;
import com.bd.ad.game.union.net.NetworkClient;
import com.ss.android.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginManager {

    public static final String TAG = "d";
    private static LoginManager instance;
    /**
     * Each slot holds one listener; a new start call replaces the previous listener without
     * notifying it.
     */
    private LoginResultCallback stateListener;
    private LoginCallback resultListener;
    private BaseLoginListener errorListener;

    /**
     * Lazily created singleton using double-checked locking, so the lock is taken only while the
     * instance is still null.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (TikTokLogin.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public LoginResultCallback getStateListener() {
        return stateListener;
    }

    public LoginCallback getResultListener() {
        return resultListener;
    }

    public void clearStateListener() {
        this.stateListener = null;
    }

    public void clearResultListener() {
        this.resultListener = null;
    }

    public void initSdk() {
        com.ss.android.a.c.a(new f_2() {
            @Override
            public Context b() {
                return UApplication.getInstance();
            }

            @Override
            public com.bytedance.sdk.account.c_2 c() {

                return new com.bytedance.sdk.account.c_2() {
                    @Override
                    public String a(int method, String url) throws Exception {
                        // The method argument is not read; this overload always performs a GET
                        // through NetworkClient.
                        NetworkClient client = NetworkClient.getInstance();
                        return client.executeGet(url, null);
                    }

                    @Override
                    public String a(int method, String url, Map<String, String> params) throws Exception {
                        // Each map entry becomes one form pair, in map iteration order; a null or
                        // empty map posts an empty form.
                        List<com.ss.android.e.a.a.c> form = new ArrayList<>();
                        if (params != null && !params.isEmpty()) {
                            for (Map.Entry<String, String> entry :
                                    params.entrySet()) {
                                form.add(new com.ss.android.e.a.a.c(entry.getKey(), entry.getValue()));
                            }
                        }
                        NetworkClient client = NetworkClient.getInstance();
                        return client.executePost(url, form, null);
                    }

                    @Override
                    public int a(Context context, Throwable e) {
                        return 0;
                    }
                };
            }

            @Override
            public String a() {
                // Fixed host name that the union.server property does not switch.
                return "i.accountapi.example";
            }

            @Override
            public com.bytedance.sdk.account.b_2 f() {
                return null;
            }

            @Override
            public boolean e() {
                return false;
            }

            @Override
            public boolean d() {
                return true;
            }
        });
    }

    public void startLogin(Activity activity, StatsReporter.LoginSource fromType, LoginResultCallback stateListener) {
        // The listener is stored before the activity starts, so the login screens can read it
        // through getStateListener; it stays until clearStateListener is called.
        this.stateListener = stateListener;
        MobileActivity.startWithParams(activity, fromType, 9);
    }

    public void startLoginForResult(Activity activity, LoginCallback resultListener) {
        // Stored in the separate result slot, which is read through getResultListener and emptied
        // by clearResultListener.
        this.resultListener = resultListener;
        MobileActivity.startWithFlow(activity, 16);
    }

    public void openSwitchAccountPage(MobileActivity activity) {
        // Shows LoginSelectFragment inside the given MobileActivity, passing index 10 and the
        // SWITCH_ACCOUNT source value as arguments.
        activity.showFragment(FragmentLauncher.builder(LoginSelectFragment.class)
                .putInt("index", 10)
                .putInt("login_from_type", StatsReporter.LoginSource.SWITCH_ACCOUNT.value)
                .build());
    }

    /**
     * 账号错误页
     */
    public void openErrorPage(MobileActivity activity, String errorMsg, BaseLoginListener errorListener) {
        // Stores the listener, then shows AlreadyBindFragment with the message passed under
        // err_msg.
        this.errorListener = errorListener;
        activity.showFragment(FragmentLauncher.builder(AlreadyBindFragment.class)
                .putInt("index", 10)
                .putString("err_msg", errorMsg)
                .build());
    }

    public void startSwitchAccount(MobileActivity activity, LoginResultCallback stateListener) {
        // Works like openSwitchAccountPage but first replaces the state listener, so the switch
        // flow reads the new one.
        this.stateListener = stateListener;
        openSwitchAccountPage(activity);
    }

    /**
     * 获取本地缓存的绑定用户信息
     */
    public UserProfile getBindUser() {
        // Returns null when nothing is cached or when parsing fails; a failure is caught and its
        // stack trace passed to g.e.
        String bindJson = AppPrefs.peekInstance().getBindAccount();
        UserProfile bindUser = null;
        try {
            if (!TextUtils.isEmpty(bindJson)) {
                //已缓存
                bindUser = UserProfile.fromJson(new JSONObject(bindJson));
            }
        } catch (Exception e) {
            com.bytedance.common.utility.g.e(TAG, "getBindUser()" + Log.getStackTraceString(e));
        }
        return bindUser;
    }

    public boolean isBound() {
        // Reads AppPrefs' user entry, not the bind-account JSON that getBindUser parses.
        return AppPrefs.peekInstance().getUser() != null;
    }

}
