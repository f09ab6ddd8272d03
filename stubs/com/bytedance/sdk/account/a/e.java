// Stand-in for the account SDK's API interface (com.bytedance.sdk.account.a.e): SMS code send and SMS-code login.
package com.bytedance.sdk.account.a;

public interface e {
    /** Sends an SMS code to mobile. */
    void a(String mobile, String captcha, int scene, com.bytedance.sdk.account.e.b.a.b callback);

    /** Logs in with the SMS code sent to mobile. */
    void a(String mobile, String code, String captcha, com.bytedance.sdk.account.e.b.a.a callback);
}
