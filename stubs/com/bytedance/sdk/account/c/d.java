// Stand-in for the account SDK's API factory and implementation (com.bytedance.sdk.account.c.d).
// A sent SMS code is generated and kept here per phone number (and logged, in place of the SMS);
// SMS-code login succeeds when the code matches the one sent and the account host, told the verified number,
// leaves its session cookie (network failures answer 12). A send within the resend wait fails with 1206; the
// third and later codes to a number first ask for a verification, and the send that follows it goes through.
// Callbacks arrive on the main thread.
package com.bytedance.sdk.account.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.account.a.e;
import com.ss.android.f_2;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class d implements e {
    private static final int RESEND_SECONDS = 60;
    private static d instance;

    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Long> lastSent = new HashMap<>();
    private final Map<String, Integer> sendCounts = new HashMap<>();
    private final Set<String> verifyAsked = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized e b(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    @Override
    public void a(final String mobile, String captcha, int scene, final com.bytedance.sdk.account.e.b.a.b callback) {
        final com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response = new com.bytedance.sdk.account.a.a.d<>();
        response.h = new com.bytedance.sdk.account.e.a.e();
        if (TextUtils.isEmpty(mobile)) {
            response.h.a = 1205;
            response.h.b = response.d = "mobile is empty";
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.a(response, 1205);
                }
            });
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        final int error;
        synchronized (sentCodes) {
            Long last = lastSent.get(mobile);
            int count = sendCounts.containsKey(mobile) ? sendCounts.get(mobile) : 0;
            if (last != null && SystemClock.elapsedRealtime() - last < RESEND_SECONDS * 1000L) {
                error = 1206;
            } else if (count >= 2 && !verifyAsked.remove(mobile)) {
                verifyAsked.add(mobile);
                error = -1;
            } else {
                sendCounts.put(mobile, count + 1);
                lastSent.put(mobile, SystemClock.elapsedRealtime());
                sentCodes.put(mobile, code);
                error = 0;
            }
        }
        if (error != 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (error == -1) {
                        callback.b(response);
                    } else {
                        response.h.a = error;
                        callback.a(response, error);
                    }
                }
            });
            return;
        }
        Log.i("AccountStub", "sms code for " + mobile + ": " + code);
        response.h.s = RESEND_SECONDS;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.a(response);
            }
        });
    }

    @Override
    public void a(final String mobile, String code, String captcha, final com.bytedance.sdk.account.e.b.a.a callback) {
        final com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.d> response = new com.bytedance.sdk.account.a.a.d<>();
        final int error;
        synchronized (sentCodes) {
            if (TextUtils.isEmpty(code)) {
                error = 1201;
            } else if (code.equals(sentCodes.get(mobile))) {
                sentCodes.remove(mobile);
                error = 0;
            } else {
                error = 1202;
            }
        }
        if (error != 0) {
            reply(callback, response, error);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    login(mobile);
                    response.h = new com.bytedance.sdk.account.e.a.d();
                    reply(callback, response, 0);
                } catch (Exception e) {
                    Log.w("AccountStub", "login failed", e);
                    reply(callback, response, 12);
                }
            }
        }).start();
    }

    /**
     * Logs the verified number in at the account host (the union.server setting, else the config's host)
     * through the config's network adapter: the host's reply leaves the session cookie in the cookie store
     * that the adapter shares with the app's requests.
     */
    private static void login(String mobile) throws Exception {
        f_2 config = com.ss.android.a.c.config();
        String server = System.getProperty("union.server");
        Map<String, String> form = new HashMap<>();
        form.put("mobile", mobile);
        JSONObject reply = new JSONObject(config.c().a(1, (server != null ? server : "https://" + config.a()) + "/passport/mobile/sms_login/", form));
        if (!"success".equals(reply.optString("message"))) {
            throw new IllegalStateException(reply.toString());
        }
    }

    private void reply(final com.bytedance.sdk.account.e.b.a.a callback,
                       final com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.d> response, final int error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == 0) {
                    callback.a(response);
                } else {
                    callback.a(response, error);
                }
            }
        });
    }
}
