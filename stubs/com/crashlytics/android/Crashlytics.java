// Stand-in for the outside crash reporter com.crashlytics.android.Crashlytics: logs uncaught crashes
// locally and passes them on to the previous handler (no upload).
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    protected void onInit(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("Crashlytics", "uncaught exception in " + t.getName(), e);
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }
}
