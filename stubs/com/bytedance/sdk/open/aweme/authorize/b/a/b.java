// Stand-in for the Douyin open SDK's authorization response (com.bytedance.sdk.open.aweme.authorize.b.a.b).
package com.bytedance.sdk.open.aweme.authorize.b.a;

public class b extends com.bytedance.sdk.open.aweme.c.c.b {
    /** Auth code. */
    public String a;

    @Override
    public int a() {
        return 2;
    }
}
