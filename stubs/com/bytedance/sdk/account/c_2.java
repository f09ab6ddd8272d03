// Stand-in for the account SDK's network adapter (com.bytedance.sdk.account.c_2), supplied by the app at init.
package com.bytedance.sdk.account;

import android.content.Context;

import java.util.Map;

public interface c_2 {
    /** GET. */
    String a(int method, String url) throws Exception;

    /** POST form. */
    String a(int method, String url, Map<String, String> form) throws Exception;

    /** Maps an exception to an error code. */
    int a(Context context, Throwable e);
}
