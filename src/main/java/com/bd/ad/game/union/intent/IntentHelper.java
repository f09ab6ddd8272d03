/*
 * Turns a link string into an Intent. Web links open as a MobileActivity web page, and links in
 * the app's own scheme (the one getDefaultUrl uses) are routed by host. The mainpage host goes to
 * MainActivity, and the web host opens its nested url parameter in the same web page. Unrecognised
 * links give null, which callers must handle.
 */
package com.bd.ad.game.union.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.login.activity.MobileActivity;

public class IntentHelper {

    public static String getDefaultUrl() {
        return "snssdk174592://mainpage";
    }

    public static Intent createMobileIntent(Context context, String url) {
        return MobileActivity.createWebPageIntent(context, url, "");
    }

    /**
     * A null context or an empty link gives null, and a link that is neither http(s) nor the app
     * scheme also falls through to null.
     */
    public static Intent buildIntent(Context context, String link) {
        if (TextUtils.isEmpty(link) || context == null) {
            return null;
        }

        Intent intent = null;
        if (link.startsWith("http://") || link.startsWith("https://")) {
            intent = createMobileIntent(context, link);
        } else if (link.startsWith("snssdk174592://")) {
            Uri uri = Uri.parse(link);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return null;
            }
            // Only the mainpage and web hosts produce an intent; any other host leaves intent
            // null. For web, the url query parameter must start with "http", so https passes,
            // while a missing parameter or a value such as "ftp..." returns null.
            switch (host) {
                case "mainpage":
                    intent = new Intent(context, MainActivity.class);
                    break;
                case "web":
                    String url = uri.getQueryParameter("url");
                    if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                        return null;
                    }
                    intent = createMobileIntent(context, url);
                    break;
                default:
                    break;
            }
        }

        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (intent != null && !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }
}
