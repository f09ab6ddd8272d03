// Stand-in for the downloader SDK's permission checker (com.ss.android.d.a.a.g).
package com.ss.android.d.a.a;

import android.app.Activity;
import android.content.Context;

public interface g {
    /** Forwarded permission result. */
    void a(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /** Whether the permission is granted. */
    boolean a(Context context, String permission);

    /** Asks for the permissions and answers through the callback. */
    void a(Activity activity, String[] permissions, k callback);
}
