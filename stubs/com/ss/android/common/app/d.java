// Stand-in for the outside SDK lifecycle listener com.ss.android.common.app.d.
package com.ss.android.common.app;

public interface d {
    /** Destroyed. */
    void a();

    /** Resumed. */
    void b();

    /** Paused. */
    void c();

    /** Stopped. */
    void d();
}
