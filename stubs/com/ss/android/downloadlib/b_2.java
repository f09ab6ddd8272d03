// Stand-in for the downloader SDK's download monitor (com.ss.android.downloadlib.b_2): told about every
// failed download; apps subclass it.
package com.ss.android.downloadlib;

import android.util.Log;

public class b_2 {
    public void a(com.ss.android.socialbase.downloader.f.c info, com.ss.android.socialbase.downloader.d.a error,
                  int errType) {
        Log.w("DownloadMonitor", "download " + info.id + " failed, status " + errType + ": " + info.url, error);
    }
}
