// Stand-in for the outside account SDK's entry point com.ss.android.a.c: keeps the config it is given.
package com.ss.android.a;

import com.ss.android.f_2;

public class c {
    private static volatile f_2 config;

    /** Initialises the account SDK with its config. */
    public static void a(f_2 sdkConfig) {
        config = sdkConfig;
    }

    /** The config passed to a(f_2), or null before that. */
    public static f_2 a() {
        return config;
    }
}
