// Stand-in for the outside TTNet SDK's entry point com.bytedance.ttnet.e: keeps the app config it is given.
package com.bytedance.ttnet;

public class e {
    private static volatile d_2 config;

    /** Initialises the network layer with the app's config. */
    public static void a(d_2 appConfig) {
        config = appConfig;
    }
}
