// Stand-in for the outside TTNet SDK's app-config interface com.bytedance.ttnet.d_2 (implemented by AppConfig).
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import java.util.Map;

import org.json.JSONObject;

public interface d_2 {
    Context a();

    void a(Context context, JSONObject json);

    Address b(Context context);

    String a(int maxLength, String url) throws Exception;

    int a(Throwable throwable, String[] out);

    void a(String tag, JSONObject json);

    int a(Context context, String key, int defValue);

    String a(Context context, String key, String defValue);

    void a(Context context, Map<String, ?> values);

    String[] c();

    boolean b();

    String d();

    String e();
}
