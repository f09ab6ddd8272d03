// Stand-in for the account SDK's send-SMS-code payload (com.bytedance.sdk.account.e.a.e).
package com.bytedance.sdk.account.e.a;

public class e {
    /** Error code, 0 on success. */
    public int a;
    /** Error message. */
    public String b;
    /** Error code handed on after a verification. */
    public int k;
    /** Seconds before a resend is allowed. */
    public int s;
}
