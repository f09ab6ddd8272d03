/*
 * Returns the pixel value it is given unchanged; the context argument is never read.
 */
package com.bd.ad.game.union.api2;

import android.content.Context;

public class ScreenUtils {

    /**
     * The keyboard height is already in screen pixels, so the margin is that same value.
     */
    public static int scaleValue(Context context, int px) {
        return px;
    }
}
