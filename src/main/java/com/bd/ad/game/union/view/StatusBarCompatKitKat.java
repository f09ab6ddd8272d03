/*
 * Makes the status bar translucent by adding one window flag. StatusBarCompatLollipop clears that
 * same flag.
 */
package com.bd.ad.game.union.view;

import android.app.Activity;
import android.view.WindowManager;

/**
 * API 19 and 20: a translucent status bar, with the layout drawn under it.
 */
class StatusBarCompatKitKat {
	static void apply(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
