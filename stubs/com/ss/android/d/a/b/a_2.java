// Stand-in for the downloader SDK's download controller (com.ss.android.d.a.b.a_2); the app only passes it on.
package com.ss.android.d.a.b;

public interface a_2 {
}
