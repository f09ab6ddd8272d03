/*
 * Static view helpers for on-screen visibility and dp conversion.
 */
package com.bd.ad.game.union.api2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.bd.ad.game.union.view.NiceImageView;

public class ViewUtils {

    /**
     * True when the view is shown and at least percent% of its area is on screen.
     */
    public static boolean isVisibleOnScreen(View view, int percent) {
        Rect rect = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        // Both sides are compared as long, so large views cannot overflow int. E.g. a 100×200 view
        // showing 100×100 gives 10000×100 = 1000000 against 20000×50 = 1000000, so it passes at 50
        // percent. A zero-size view never passes.
        return area > 0 && (long) rect.width() * rect.height() * 100 >= area * percent;
    }

    public static int dp2px(Context context, float dp) {
        return NiceImageView.dp2px(context, dp);
    }
}
