// Stand-in for the Douyin open SDK's base response (com.bytedance.sdk.open.aweme.c.c.b).
package com.bytedance.sdk.open.aweme.c.c;

public abstract class b {
    /** Error code, 0 on success. */
    public int d;
    /** Error message. */
    public String e;

    /** Response type; 2 is authorization. */
    public abstract int a();

    /** isSuccess. */
    public boolean b() {
        return d == 0;
    }
}
