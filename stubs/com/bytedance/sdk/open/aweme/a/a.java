// Stand-in for the Douyin open SDK's response handler interface (com.bytedance.sdk.open.aweme.a.a).
package com.bytedance.sdk.open.aweme.a;

import android.content.Intent;

public interface a {
    void a(com.bytedance.sdk.open.aweme.c.c.a request);

    void a(com.bytedance.sdk.open.aweme.c.c.b response);

    /** The intent carried no response. */
    void a(Intent errorIntent);
}
