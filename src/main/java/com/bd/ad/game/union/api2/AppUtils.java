/*
 * Static helpers that the rest of the app calls directly, with no shared state except the cached
 * process name. They cover package lookups through PackageManager, permission and process checks,
 * progress dialogs, URL query encoding, day counting, clipboard writes, WebView cookie syncing and
 * the mapping of numeric error codes to string resources. The lookup helpers swallow failures and
 * return a fallback (−1, an empty string, false or null) instead of throwing, so callers must test
 * for those values. getProcessName fills its cache on the first successful lookup, and
 * isMainProcess builds on it.
 */
package com.bd.ad.game.union.api2;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bd.ad.game.union.R;
import com.bytedance.common.utility.g;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppUtils {

    /**
     * Returns −1 when context is null, the package name is empty or the package isn't installed,
     * because NameNotFoundException is swallowed; so −1 also means "not installed".
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        if(context == null || TextUtils.isEmpty(packageName)){
            return versionCode;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode =  packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 获取应用的版本名称
     *
     * @param context 上下文对象
     * @param packageName 要获取的应用包名
     * @return 具体应用的版本名称
     */
    public static String getVersionName(Context context, String packageName) {
        // A null context, an empty name or a missing package all yield an empty string; otherwise
        // the versionName recorded for the installed package is returned.
        if(context == null || TextUtils.isEmpty(packageName)){
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * 返回应用的名称
     */
    public static String getAppName(Context context, String packageName) {
        // Only NameNotFoundException is caught and turned into an empty string; the CharSequence
        // label is cast to String.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return (String) pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Starts from an empty string, so a missing telephony service or any exception from the lookup
     * leaves the result empty. An example is a SecurityException when READ_PHONE_STATE isn't
     * granted.
     */
    public static String getDeviceId(Context context){
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     *
     * @param packageName 应用包名
     * @return 是否安装了此应用
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Any exception from getPackageInfo counts as not installed, not only
        // NameNotFoundException; a null context or an empty name also gives false.
        boolean isInstalled = false;
        if(context == null || TextUtils.isEmpty(packageName)){
            return isInstalled;
        }

        PackageManager pm = context.getPackageManager();
        try{
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if(packageInfo != null){
                isInstalled = true;
            }
        }catch(Exception e){
        }

        return isInstalled;
    }

    public static boolean hasPermission(Context context, String permission) {
        // From API 23 the app's own grant is checked with checkSelfPermission; older levels use
        // checkCallingOrSelfPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean isMainProcess(Context context) {
        // A name containing ':' marks a secondary process declared with a process suffix, and only
        // an exact match with the package name counts as main. Example: "pkg:remote" gives false,
        // "pkg" gives true, and a failed lookup (null) gives false.
        String processName = getProcessName(context);
        if (processName != null && processName.contains(":")) {
            return false;
        }
        return processName != null && processName.equals(context.getPackageName());
    }

    /**
     * Holds the current process name once it is found, and a process's name stays fixed for its
     * life, so later calls skip the ActivityManager scan. It stays null when the lookup fails, so
     * the next call tries again.
     */
    private static String cachedProcessName;

    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        try {
            // Scans the running app processes for the entry whose pid equals this process's pid;
            // any exception, such as one from a null list, is printed and null is returned.
            int currentPid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == currentPid) {
                    if (g.a()) {
                        g.b("Process", String.format("processName = %s", processInfo.processName));
                    }
                    cachedProcessName = processInfo.processName;
                    return cachedProcessName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ProgressDialog createProgressDialog(Context context, boolean darkTheme) {
        // Holo light and dark themes exist only from Honeycomb; below that a default-themed dialog
        // is returned and darkTheme is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return ProgressDialogCompat.createDialog(context, darkTheme);
        } else {
            return new ProgressDialog(context);
        }
    }

    static class ProgressDialogCompat {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public static ProgressDialog createDialog(Context context, boolean darkTheme) {
            return new ProgressDialog(context, (darkTheme ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT));
        }
    }

    /**
     * Joins each pair as name=value, with '&' between pairs, and URL-encodes both parts: the
     * result of a() goes before '=' and the result of b() after it, with a null b() becoming
     * empty. Example with UTF-8: pairs (q, "a b") and (x, null) give q=a+b&x=. An empty list gives
     * an empty string.
     */
    public static String buildQueryString(List<? extends com.ss.android.e.a.c> params, String charset) {
        StringBuilder result = new StringBuilder();
        for (com.ss.android.e.a.c param : params) {
            String encodedName = urlEncode(param.a(), charset);
            String value = param.b();
            String encodedValue = value != null ? urlEncode(value, charset) : "";
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encodedName);
            result.append("=");
            result.append(encodedValue);
        }
        return result.toString();
    }

    /**
     * A null charset falls back to ISO-8859-1; an unknown charset name turns the checked
     * UnsupportedEncodingException into an IllegalArgumentException.
     */
    private static String urlEncode(String content, String charset) {
        try {
            return URLEncoder.encode(content,
                    charset == null ? "ISO-8859-1" : charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Parses a yyyy-MM-dd string in the default time zone and counts whole days to now. It does
     * this by integer division of the millisecond gap by 86,400,000 (1000*60*60*24, which fits in
     * an int). Example: a gap of 129,600,000 ms (1.5 days) returns 1. A date in the future, a gap
     * under one day and an unparsable string all return 0.
     */
    public static long daysSince(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date givenDate;
        try {
            givenDate = simpleDateFormat.parse(date);
            Date nowDate = new Date();
            long givenDateMills = givenDate.getTime();
            long nowDateMills = nowDate.getTime();

            long days = (nowDateMills - givenDateMills)/(1000*60*60*24);
            if (days > 0) {
                return days;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 向设备剪切板的Clip中写数据
     */
    public static void copyToClipboard(Context context, CharSequence title, CharSequence content) {

        // Writes a plain-text clip labelled with title, replacing whatever primary clip was there.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(title, content);
        clipboard.setPrimaryClip(clipData);
    }

    public static String buildCookie(String domain, String key, String value){
        // An empty domain or key yields an empty string; otherwise the result is key=value;
        // without the domain. For example, key sid with value abc gives sid=abc;.
        if(TextUtils.isEmpty(domain) || TextUtils.isEmpty(key)){
            return "";
        }

        return key + "=" + value + ";";
    }

    public static void syncCookies(Context context, String url, List<String> cookies) {
        // Does nothing for a null context, an empty URL or a null or empty cookie list.
        if (context == null || TextUtils.isEmpty(url) || cookies == null || cookies.isEmpty()) {
            return;
        }

        // Before Lollipop a CookieSyncManager instance has to exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();

        // 允许使用cookies
        cookieManager.setAcceptCookie(true);

        // Each entry is set separately for the same URL, so the list holds one cookie string per
        // entry, such as the strings built by buildCookie.
        for (String cookie: cookies) {
            cookieManager.setCookie(url, cookie);
            g.b("AppUtils", "url:"+url+",cookie set");
        }

        // Persists the cookies the way each version requires: sync() on the old CookieSyncManager
        // before Lollipop, flush() from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 同步cookies
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * Codes 12 to 17 and 19 each map to their own string resource; 18 and any other value fall
     * back to the unknown-error string.
     */
    public static int getErrorMessageRes(int error) {
        switch (error) {
            case 12:
                return R.string.game_sdk_network_error_tips;
            case 13:
                return R.string.ss_error_connect_timeout;
            case 14:
                return R.string.ss_error_network_timeout;
            case 15:
                return R.string.ss_error_network_error;
            case 16:
                return R.string.ss_error_server_error;
            case 17:
                return R.string.ss_error_api_error;
            case 19:
                return R.string.ss_error_service_unavailable;
            default:
                return R.string.ss_error_unknown;
        }
    }

}
