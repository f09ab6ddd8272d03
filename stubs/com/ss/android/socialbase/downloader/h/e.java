// Stand-in for the socialbase downloader's HTTP connection (com.ss.android.socialbase.downloader.h.e).
package com.ss.android.socialbase.downloader.h;

import java.io.IOException;
import java.io.InputStream;

public interface e {
    /** Response body. */
    InputStream a() throws IOException;

    /** Response header. */
    String a(String name);

    /** Status code. */
    int b() throws IOException;

    /** Cancels the request. */
    void c();

    /** Closes the response. */
    void d();
}
