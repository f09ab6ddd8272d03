// Stand-in for the downloader SDK's short download info (com.ss.android.d.a.c.e) given to status listeners.
package com.ss.android.d.a.c;

public class e {
    /** Download id. */
    public long a;
    /** Path of the downloaded file. */
    public String e;

    public e(long id, String path) {
        this.a = id;
        this.e = path;
    }
}
