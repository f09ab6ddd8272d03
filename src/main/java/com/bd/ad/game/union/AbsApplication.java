/*
 * Application base that stores a static reference to itself in onCreate. It implements the
 * interface c from the pushmanager package by returning its own package's app name, version name
 * and version code, itself as the Context, and two fixed values.
 */
package com.bd.ad.game.union;

import android.content.Context;

import com.bd.ad.game.union.api2.AppUtils;
import com.bytedance.frameworks.plugin.PluginApplication;
import com.ss.android.pushmanager.c;

public class AbsApplication extends PluginApplication implements c{
    private static AbsApplication instance;


    @Override
    public void onCreate() {
        super.onCreate();
        // instance stays null until onCreate has run, so getInstance returns null before that.
        instance = this;
    }

    public static AbsApplication getInstance(){
        return instance;
    }
    @Override
    public String c() {
        return AppUtils.getAppName(this, getPackageName());
    }

    @Override
    public String f() {
        return AppUtils.getVersionName(this, getPackageName());
    }

    @Override
    public int g() {
        return AppUtils.getVersionCode(this, getPackageName());
    }

    @Override
    public Context b() {
        return this;
    }

    @Override
    public int d() {
        return 174592;
    }

    @Override
    public String e() {
        return "qqinvite";
    }
}
