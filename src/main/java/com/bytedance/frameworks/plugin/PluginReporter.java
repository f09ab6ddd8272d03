/*
 * Sends plugin status reports as broadcast intents with a single shared action, so receivers can
 * tell install results, resolve results and completed installs apart by the "type" extra (1, 3 and
 * 2). Each method builds a fresh Bundle, adds the fields for its report kind, limits delivery to
 * the app's own package and sends it right away. No state is kept between calls, so the methods
 * can be called in any order.
 */
package com.bytedance.frameworks.plugin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PluginReporter {

    /**
     * Reports an install attempt as type 1, with the caller's status code and message and the
     * archive path it came from.
     */
    public static void reportInstallResult(String apkPath, int resultCode, String resultMsg) {
        Intent rIntent = new Intent();
        rIntent.setAction("com.bytedance.frameworks.plugin.ACTION_REPORTER");
        Bundle data = new Bundle();
        data.putInt("type", 1);
        data.putInt("status", resultCode);
        data.putString("msg", resultMsg);
        data.putString("apkPath", apkPath);
        PackageManager pm = PluginApplication.getAppContext().getPackageManager();
        // getPackageArchiveInfo parses the archive on disk and returns null when it cannot be
        // read, in which case packageName and versionCode are left out and receivers must cope
        // with their absence.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        if (packageInfo != null) {
            data.putString("packageName", packageInfo.packageName);
            data.putInt("versionCode", packageInfo.versionCode);
        }
        rIntent.putExtras(data);
        // setPackage restricts delivery to receivers inside the app's own package instead of any
        // app listening for the action.
        rIntent.setPackage(PluginApplication.getAppContext().getPackageName());
        PluginApplication.getAppContext().sendBroadcast(rIntent);
    }

    /**
     * Same payload as reportInstallResult but tagged type 3, so only the "type" extra
     * distinguishes a resolve report from an install report.
     */
    public static void reportResolveResult(String apkPath, int resultCode, String resultMsg) {
        Intent rIntent = new Intent();
        rIntent.setAction("com.bytedance.frameworks.plugin.ACTION_REPORTER");
        Bundle data = new Bundle();
        data.putInt("type", 3);
        data.putInt("status", resultCode);
        data.putString("msg", resultMsg);
        data.putString("apkPath", apkPath);
        PackageManager pm = PluginApplication.getAppContext().getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        if (packageInfo != null) {
            data.putString("packageName", packageInfo.packageName);
            data.putInt("versionCode", packageInfo.versionCode);
        }
        rIntent.putExtras(data);
        rIntent.setPackage(PluginApplication.getAppContext().getPackageName());
        PluginApplication.getAppContext().sendBroadcast(rIntent);
    }

    /**
     * Type 2 carries no status, message or path; package name and version come straight from the
     * caller rather than from parsing an archive.
     */
    public static void reportInstalled(String packageName, int versionCode) {
        Intent rIntent = new Intent();
        rIntent.setAction("com.bytedance.frameworks.plugin.ACTION_REPORTER");
        Bundle data = new Bundle();
        data.putInt("type", 2);
        data.putString("packageName", packageName);
        data.putInt("versionCode", versionCode);
        rIntent.putExtras(data);
        rIntent.setPackage(PluginApplication.getAppContext().getPackageName());
        PluginApplication.getAppContext().sendBroadcast(rIntent);
    }
}
