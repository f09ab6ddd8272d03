// Stand-in for the Douyin open SDK's config (com.bytedance.sdk.open.aweme.b_2): the client key.
package com.bytedance.sdk.open.aweme;

public class b_2 {
    public final String clientKey;

    public b_2(String clientKey) {
        this.clientKey = clientKey;
    }
}
