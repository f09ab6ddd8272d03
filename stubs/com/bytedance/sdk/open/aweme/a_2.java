// Stand-in for the Douyin open SDK's factory (com.bytedance.sdk.open.aweme.a_2): init with a config, then get the API object.
package com.bytedance.sdk.open.aweme;

import android.content.Context;

public class a_2 {
    private static b_2 config;

    public static void a(b_2 sdkConfig) {
        config = sdkConfig;
    }

    public static com.bytedance.sdk.open.aweme.a.b a(Context context, int targetApp) {
        return new com.bytedance.sdk.open.aweme.a.b(context, config == null ? null : config.clientKey);
    }
}
