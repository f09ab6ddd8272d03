/*
 * Turns a list of c pairs into an OkHttp form-encoded request body, in list order. Each pair's a()
 * becomes the field name and its b() the value.
 */
package com.bd.ad.game.union.net;

import com.ss.android.e.a.a.c;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class RequestBodyUtils {
    /**
     * A form body with the pairs in list order.
     */
    public static RequestBody fromPairs(List<c> pairs) {
        FormBody.Builder builder = new FormBody.Builder();
        for (c pair : pairs) {
            builder.add(pair.a(), pair.b());
        }
        return builder.build();
    }
}
