// Stand-in for the bdturing captcha's result callback (com.bytedance.bdturing.b_2).
package com.bytedance.bdturing;

public interface b_2 {
    /** Verification failed. */
    void a(int errorCode);

    /** Verification passed. */
    void a(int code, String ticket, String extra);
}
