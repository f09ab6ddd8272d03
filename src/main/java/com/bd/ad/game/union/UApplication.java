/*
 * Starts app components when the application is created. Login-source pre-init and push setup run
 * in every process. Prefs, the login SDK, login-source init and the download manager start only in
 * the main process.
 */
package com.bd.ad.game.union;

import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.config.LoginSource;
import com.bd.ad.game.union.download.DownloadManager;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.push.PushInitializer;

public class UApplication extends AbsApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initAppComponents();
    }

    private void initAppComponents() {
        LoginSource.preInit(this);
        PushInitializer pushInitializer = new PushInitializer();
        pushInitializer.init(this, this);
        if (AppUtils.isMainProcess(this)) {
            // Creates the AppPrefs singleton here with the application context, so later
            // getInstance calls made with activity contexts reuse it.
            AppPrefs.getInstance(this);
            LoginManager.getInstance().initSdk();
            initCoreSdk();
            DownloadManager.getInstance(this);
        }
    }

    private void initCoreSdk() {
        LoginSource.init(this);
    }
}
