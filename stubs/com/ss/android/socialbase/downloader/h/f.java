// Stand-in for the socialbase downloader's HTTP service (com.ss.android.socialbase.downloader.h.f).
package com.ss.android.socialbase.downloader.h;

import java.io.IOException;
import java.util.List;

public interface f {
    e a(int downloadId, String url, List<com.ss.android.socialbase.downloader.f.e> headers) throws IOException;
}
