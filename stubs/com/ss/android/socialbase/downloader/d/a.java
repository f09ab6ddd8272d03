// Stand-in for the socialbase downloader's download exception (com.ss.android.socialbase.downloader.d.a).
package com.ss.android.socialbase.downloader.d;

public class a extends Exception {
    public a(Throwable cause) {
        super(cause);
    }
}
