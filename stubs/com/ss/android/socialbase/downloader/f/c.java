// Stand-in for the socialbase downloader's DownloadInfo (com.ss.android.socialbase.downloader.f.c).
package com.ss.android.socialbase.downloader.f;

public class c {
    public int id;
    public String url;
    public String savePath;
    public volatile long curBytes;
    /** -1 while unknown. */
    public volatile long totalBytes = -1;

    public int percent() {
        return totalBytes > 0 ? (int) Math.min(100, curBytes * 100 / totalBytes) : 0;
    }
}
