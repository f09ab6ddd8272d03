// Stand-in for the downloader SDK's clear-storage-space hook (com.ss.android.d.a.a.d).
package com.ss.android.d.a.a;

public interface d {
    void a();
}
