// Stand-in for the downloader SDK's network callback (com.ss.android.d.a.a.j): body or error.
package com.ss.android.d.a.a;

public interface j {
    void a(String body);

    void a(Throwable error);
}
