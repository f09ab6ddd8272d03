// Stand-in for the outside push SDK's dependency holder com.ss.android.pushmanager.f.
package com.ss.android.pushmanager;

public class f {
    private static volatile d dependency;

    public static void a(d dep) {
        dependency = dep;
    }

    /** The registered dependency, or null. */
    public static d a() {
        return dependency;
    }
}
