// Stand-in for the account SDK's SMS-code login callback (com.bytedance.sdk.account.e.b.a.a).
package com.bytedance.sdk.account.e.b.a;

public abstract class a {
    /** Logged in. */
    public abstract void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.d> response);

    /** Login failed. */
    public abstract void a(com.bytedance.sdk.account.a.a.d<com.bytedance.sdk.account.e.a.d> response, int errorCode);
}
