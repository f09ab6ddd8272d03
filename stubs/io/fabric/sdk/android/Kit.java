// Stand-in for the outside crash-reporting framework's io.fabric.sdk.android.Kit.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    /** Called once by Fabric.with. */
    protected abstract void onInit(Context context);
}
