/*
 * OkHttp interceptor that gzips JSON request bodies before they are sent. intercept checks the
 * body's content type. On a match it rebuilds the request with a Content-Encoding header and a
 * wrapping body whose writeTo compresses the original body as it is written.
 */
package com.bd.ad.game.union.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

final class GzipInterceptor implements Interceptor {
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Only a content type equal to JSON_TYPE, charset included, is compressed; every other
        // body, or one without a content type, is sent unchanged.
        if (originalRequest.body() == null || !JSON_TYPE.equals(originalRequest.body().contentType())) {
            return chain.proceed(originalRequest);
        }
        // The original method is kept, so only the body and this one header change.
        Request compressedRequest = originalRequest.newBuilder().header("Content-Encoding", "gzip").method(originalRequest.method(), gzipBody(originalRequest.body())).build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink buffer = Okio.buffer(new GzipSink(sink));
                body.writeTo(buffer);
                // Closing the gzip buffer writes the gzip trailer and closes the sink. Without the
                // close, the server would receive an incomplete stream.
                buffer.close();
            }

            /**
             * The compressed length is not known in advance.
             */
            @Override
            public long contentLength() {
                return -1;
            }
        };
    }
}
