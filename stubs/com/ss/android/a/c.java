// Stand-in for the outside account SDK's entry point com.ss.android.a.c. The stand-in account calls
// need none of the config, so it is not kept.
package com.ss.android.a;

import com.ss.android.f_2;

public class c {
    /** Initialises the account SDK with its config. */
    public static void a(f_2 sdkConfig) {
    }
}
