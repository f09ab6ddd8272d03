// Stand-in for the Douyin open SDK's authorization request (com.bytedance.sdk.open.aweme.authorize.b.a.a_2).
package com.bytedance.sdk.open.aweme.authorize.b.a;

public class a_2 extends com.bytedance.sdk.open.aweme.c.c.a {
    /** State. */
    public String a;
    /** Scope. */
    public String d;
    /** Class name of the caller's entry activity. */
    public String j;
}
