/*
 * Appends the common parameters from NetworkClient to each form-encoded request body. The form's
 * own pairs are copied first, so they stay ahead of the common ones.
 */
package com.bd.ad.game.union.net;

import com.ss.android.e.a.a.c;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QueryInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (body instanceof FormBody) {
            List<c> commonParams = new ArrayList<>();
            NetworkClient.appendCommonParams(commonParams, true, true);
            // With nothing to add, the request goes on untouched.
            if (commonParams.isEmpty()) {
                return chain.proceed(request);
            }
            FormBody form = (FormBody) body;
            List<c> pairs = new ArrayList<>();
            for (int i = 0; i < form.size(); i++) {
                pairs.add(new c(form.name(i), form.value(i)));
            }
            pairs.addAll(commonParams);
            // The request is rebuilt with post, so it goes out as POST. Names already in the form
            // are not checked against the common ones.
            request = request.newBuilder().post(RequestBodyUtils.fromPairs(pairs)).build();
        }
        return chain.proceed(request);
    }
}
