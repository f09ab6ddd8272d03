// Stand-in for the downloader SDK's download status listener (com.ss.android.d.a.b.d).
package com.ss.android.d.a.b;

public interface d {
    /** Idle: nothing downloaded yet. */
    void a();

    /** Download started. */
    void a(c model, a_2 controller);

    /** Downloading, percent done. */
    void a(com.ss.android.d.a.c.e info, int percent);

    /** Paused, percent done. */
    void b(com.ss.android.d.a.c.e info, int percent);

    /** Failed. */
    void a(com.ss.android.d.a.c.e info);

    /** The app is installed. */
    void b(com.ss.android.d.a.c.e info);

    /** Download finished, ready to install. */
    void c(com.ss.android.d.a.c.e info);
}
