// Stand-in for the downloader SDK's permission result callback (com.ss.android.d.a.a.k).
package com.ss.android.d.a.a;

public interface k {
    /** All granted. */
    void a();

    /** The given permission was denied. */
    void a(String permission);
}
