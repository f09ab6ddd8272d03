// Stand-in for the outside push SDK's app-info interface com.ss.android.pushmanager.c (implemented by AbsApplication).
package com.ss.android.pushmanager;

import android.content.Context;

public interface c {
    Context b();

    /** App name. */
    String c();

    /** App id. */
    int d();

    /** Channel. */
    String e();

    /** Version name. */
    String f();

    /** Version code. */
    int g();
}
