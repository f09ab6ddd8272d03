// Stand-in for the account SDK's response wrapper (com.bytedance.sdk.account.a.a.d).
package com.bytedance.sdk.account.a.a;

public class d<T> {
    /** Error message, null on success. */
    public String d;
    /** Payload. */
    public T h;
}
