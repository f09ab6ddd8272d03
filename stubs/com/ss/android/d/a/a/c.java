// Stand-in for the downloader SDK's init-state switch hook (com.ss.android.d.a.a.c); the app answers false.
package com.ss.android.d.a.a;

public interface c {
    boolean a(boolean hasInit);
}
