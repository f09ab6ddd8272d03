// Stand-in for the account SDK's send-SMS-code callback (com.bytedance.sdk.account.e.b.a.b).
package com.bytedance.sdk.account.e.b.a;

public abstract class b {
    /** Code sent. */
    public abstract void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response);

    /** Sending failed. */
    public abstract void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response, int errorCode);

    /** Extra verification needed before sending. */
    public abstract void b(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.e> response);
}
