// Stand-in for the socialbase downloader's configuration builder (com.ss.android.socialbase.downloader.downloader.g):
// carries the HTTP service the file transfers go through.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.h.f;

public class g {
    private f httpService;

    public g(Context context) {
    }

    public g a(f httpService) {
        this.httpService = httpService;
        return this;
    }

    public f a() {
        return httpService;
    }
}
