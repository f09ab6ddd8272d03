/*
 * Sets window flags and system UI visibility so content is laid out under a fully transparent
 * status bar.
 */
package com.bd.ad.game.union.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * API 21 and higher: a transparent status bar drawn over the layout, with dark icons when asked
 * (API 23 and higher only).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarCompatLollipop {
	static void apply(Activity activity, boolean isDarkText) {
		Window window = activity.getWindow();
		// The translucent flag has to go, or the status bar colour set below has no effect.
		// Drawing system bar backgrounds is what lets that colour apply.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		if (isDarkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		// This replaces every visibility flag already set on the decor view.
		window.getDecorView().setSystemUiVisibility(flags);
		window.setStatusBarColor(Color.TRANSPARENT);
	}
}
