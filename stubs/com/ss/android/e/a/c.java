// Stand-in for the outside network SDK's name/value pair interface com.ss.android.e.a.c.
package com.ss.android.e.a;

public interface c {
    /** Name. */
    String a();

    /** Value. */
    String b();
}
