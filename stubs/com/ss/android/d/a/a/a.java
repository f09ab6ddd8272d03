// Stand-in for the downloader SDK's yes/no switch hook (com.ss.android.d.a.a.a); the app answers false.
package com.ss.android.d.a.a;

public interface a {
    boolean a();
}
