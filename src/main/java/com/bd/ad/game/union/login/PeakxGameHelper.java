/*
 * Detects and opens a game that may be installed under one of two package names. The install
 * checks go through AppUtils.isPackageInstalled with the application context, and the first
 * package name takes precedence. launchGame starts whichever package is found, and gotoGameBind
 * opens the game through its own URI scheme to begin account login.
 */
package com.bd.ad.game.union.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.bd.ad.game.union.UApplication;
import com.bd.ad.game.union.api2.AppUtils;
import com.bytedance.common.utility.g;

public class PeakxGameHelper {
    private static final String TAG = "b";
    private static final String STICKFIGHT_PACKAGE_NAME = "com.peakx.stickfight.and";
    private static final String STICKFIGHT_PACKAGE_NAME_OCEAN = "com.peakx.stickfight.ocean";

    public Context context = UApplication.getInstance();

    // Stick Fight: The Game 应用是否安装
    public static boolean isStickFightInstalled() {
        // True if either package is installed; the second name is checked only when the first is
        // missing.
        return AppUtils.isPackageInstalled(UApplication.getInstance(), STICKFIGHT_PACKAGE_NAME)
                || AppUtils.isPackageInstalled(UApplication.getInstance(), STICKFIGHT_PACKAGE_NAME_OCEAN);
    }

    public static String getStickFightPackage() {
        // Returns the first installed name in the same order, or an empty string when neither is
        // present.
        if (AppUtils.isPackageInstalled(UApplication.getInstance(), STICKFIGHT_PACKAGE_NAME)) {
            return STICKFIGHT_PACKAGE_NAME;
        } else if (AppUtils.isPackageInstalled(UApplication.getInstance(), STICKFIGHT_PACKAGE_NAME_OCEAN)) {
            return STICKFIGHT_PACKAGE_NAME_OCEAN;
        }
        return "";
    }

    // Stick Fight: The Game 绑定
    public static boolean gotoGameBind(Context context) {
        // The link carries action=accountLogin and the caller's package name as source.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. When no app handles the
        // scheme, startActivity throws ActivityNotFoundException, which is caught and turned into
        // false.
        String url = "peakxgamesstickfight://?" + "action=accountLogin" + "&source=" + context.getPackageName();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            g.e(TAG, "gotoGameBind():" + Log.getStackTraceString(e));
        }
        return false;
    }

    // Stick Fight: The Game 启动; false when it cannot be started
    public static boolean launchGame(Activity activity) {
        // A null launch intent, as for a package that isn't installed, returns false without
        // starting anything; a failure while starting is caught and also gives false.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(getStickFightPackage());
        if (intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            g.e(TAG, "launchGame():" + Log.getStackTraceString(e));
        }
        return false;
    }
}
