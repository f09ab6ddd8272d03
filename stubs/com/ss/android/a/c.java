// Stand-in for the outside account SDK's entry point com.ss.android.a.c. It keeps the config, whose network
// adapter the stand-in account calls send their requests through.
package com.ss.android.a;

import com.ss.android.f_2;

public class c {
    private static f_2 config;

    /** Initialises the account SDK with its config. */
    public static void a(f_2 sdkConfig) {
        config = sdkConfig;
    }

    /** The config given at init, or null before it. */
    public static f_2 config() {
        return config;
    }
}
