// Stand-in for the outside account SDK's config interface com.ss.android.f_2 (given to com.ss.android.a.c.a).
package com.ss.android;

import android.content.Context;

public interface f_2 {
    /** Account API host. */
    String a();

    Context b();

    /** Network adapter the account SDK sends its requests through. */
    com.bytedance.sdk.account.c_2 c();

    boolean d();

    boolean e();

    com.bytedance.sdk.account.b_2 f();
}
