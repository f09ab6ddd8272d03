// Stand-in for the outside crash-reporting framework io.fabric.sdk.android.Fabric (no upload).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    /** Starts the given kits once per process; later calls return the first instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            Context app = context.getApplicationContext();
            for (Kit kit : kits) {
                kit.onInit(app);
            }
        }
        return instance;
    }
}
