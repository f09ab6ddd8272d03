// Stand-in for the downloader SDK's download model (com.ss.android.d.a.b.c).
package com.ss.android.d.a.b;

public interface c {
    /** Download url. */
    String a();

    /** Download id. */
    long b();

    /** Package name of the app being downloaded. */
    String c();
}
