/*
 * Makes an activity's status bar transparent by choosing a helper by API level: the Lollipop
 * helper with isDarkText false from API 21, the KitKat helper on API 19 and 20, and nothing on
 * earlier versions.
 */
package com.bd.ad.game.union.view;

import android.app.Activity;
import android.os.Build;

public final class StatusBarUtils {
	public static void setTransparentStatusBar(Activity activity) {
		applyStatusBar(activity, false);
	}

	private static void applyStatusBar(Activity activity, boolean isDarkText) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarCompatLollipop.apply(activity, isDarkText);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StatusBarCompatKitKat.apply(activity);
		}
	}
}
