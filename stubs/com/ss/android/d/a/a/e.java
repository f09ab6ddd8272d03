// Stand-in for the downloader SDK's event logger (com.ss.android.d.a.a.e): a = V3 event, b = event.
package com.ss.android.d.a.a;

public interface e {
    void a(com.ss.android.d.a.c.d event);

    void b(com.ss.android.d.a.c.d event);
}
