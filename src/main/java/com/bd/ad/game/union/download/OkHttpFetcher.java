/*
 * Opens a download connection for the downloader. It builds a GET with the given headers on a
 * createClient client, runs it synchronously, and wraps the response in an e whose methods give
 * the body stream, header values, status code, cancellation and closing. A body marked as gzip is
 * unwrapped here. A response without a body yields null instead of a wrapper.
 */
package com.bd.ad.game.union.download;

import com.ss.android.socialbase.downloader.h.e;
import com.ss.android.socialbase.downloader.h.f;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpFetcher implements f {

    @Override
    public e a(int downloadId, String url, List<com.ss.android.socialbase.downloader.f.e> headers) throws IOException {
        final OkHttpClient okHttpClient = HttpHelper.createClient();
        if (okHttpClient == null) {
            throw new IOException("can't get httpClient");
        }
        Request.Builder builder = new Request.Builder().url(url);
        // Each entry's a() becomes the header name and its b() the value. addHeader keeps
        // duplicate names rather than replacing them.
        if (headers != null && headers.size() > 0) {
            for (com.ss.android.socialbase.downloader.f.e header : headers) {
                builder.addHeader(header.a(), header.b());
            }
        }
        final Call call = okHttpClient.newCall(builder.build());
        final Response response = call.execute();
        if (response == null) {
            throw new IOException("can't get response");
        }
        final ResponseBody body = response.body();
        if (body != null) {
            InputStream decoded = body.byteStream();
            String contentEncoding = response.header("Content-Encoding");
            // OkHttp removes Content-Encoding when it decompresses a body on its own, so a gzip
            // header seen here marks a body that is still compressed.
            if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding) && !(decoded instanceof GZIPInputStream)) {
                try {
                    // GZIPInputStream reads the gzip header in its constructor, so a body that is
                    // not really gzip fails here. The body is closed before rethrowing so the
                    // connection is released.
                    decoded = new GZIPInputStream(decoded);
                } catch (IOException e) {
                    body.close();
                    throw e;
                }
            }
            final InputStream decodedInputStream = decoded;
            return new e() {
                @Override
                public InputStream a() throws IOException {
                    // Returns the same stream on every call, so reading it a second time does not
                    // restart the body.
                    return decodedInputStream;
                }

                @Override
                public String a(String name) {
                    return response.header(name);
                }

                @Override
                public int b() throws IOException {
                    // The code is returned as is, and the caller decides which statuses count as
                    // failure.
                    return response.code();
                }

                @Override
                public void c() {
                    if (call != null) {
                        call.cancel();
                    }
                }

                @Override
                public void d() {
                    // Closing the body also closes the stream returned by a(), and any error while
                    // closing is swallowed.
                    try {
                        if (body != null) {
                            body.close();
                        }
                    } catch (Throwable ignored) {
                    }

                }
            };
        }
        // Reached only when the response has no body.
        return null;
    }

}
