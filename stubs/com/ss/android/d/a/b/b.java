// Stand-in for the downloader SDK's event config type (com.ss.android.d.a.b.b).
package com.ss.android.d.a.b;

public interface b {
}
