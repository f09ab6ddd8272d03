/*
 * Configures the upgrade library when constructed. On checkUpdate, it asks the library to check
 * and, on success, hands the activity's FragmentManager to g.a().a. When y.a() gives an empty
 * device id, the check waits: a DeviceRegisterListener is registered and calls checkUpdate again
 * on its first successful callback. Activities are held only through weak references, so a
 * finishing or collected activity is skipped.
 */
package com.bd.ad.game.union.update;

import android.app.Activity;
import android.text.TextUtils;

import com.bd.ad.game.union.AbsApplication;
import com.bd.ad.game.union.UApplication;
import com.bytedance.ad.videotool.upgrade.d;
import com.bytedance.ad.videotool.upgrade.g;
import com.bytedance.ad.videotool.upgrade.h;
import com.bytedance.common.utility.a.b;
import com.ss.android.common.applog.y;

import java.lang.ref.WeakReference;

public class UpdateManager {

    private AbsApplication application;
    private h upgradeConfig;
    private WeakReference<Activity> activityRef;
    /**
     * True makes the success callback return before touching the activity.
     */
    private boolean dismissed = false;

    public UpdateManager() {
        this.application = UApplication.getInstance();
        initUpgrade();
    }

    private void initUpgrade() {
        // Its a() and b() return y.a() and y.c(); y.a() is the same value isDeviceIdValid tests.
        upgradeConfig = new h() {
            @Override
            public String a() {
                return y.a();
            }

            @Override
            public String b() {
                return y.c();
            }
        };
        // Each runnable handed to this executor gets a new thread, so the library's work runs off
        // the caller's thread.
        upgradeConfig.h = new h.a() {
            @Override
            public void a(Runnable runnable) {
                new Thread(runnable).start();
            }
        };

        // Concatenating with an empty string turns whatever b.a returns into text.
        upgradeConfig.e = b.a(application, "UPDATE_VERSION_CODE") + "";
        upgradeConfig.b = "YOUR_UPDATE_APP_ID";
        upgradeConfig.f = application.e();
        upgradeConfig.c = application.c();
        upgradeConfig.d = application.f();

        // The config must be registered before checkUpgrade runs, which the constructor
        // guarantees.
        g.a().a(upgradeConfig, application);
    }

    private void checkUpgrade(final Activity activity) {
        // Replaced on every check, so a pending success callback uses the latest activity.
        activityRef = new WeakReference<>(activity);
        g.a().a(new d.a() {

            @Override
            public void a() {
                com.bytedance.common.utility.g.b("UUpdateManager", "onError");
            }

            @Override
            public void b() {
                com.bytedance.common.utility.g.b("UUpdateManager", "onSuccess");
                if (dismissed) {
                    return;
                }
                // By the time the check returns, the activity may be collected or finishing;
                // either case skips the hand-off.
                Activity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                g.a().a(activity.getFragmentManager());
            }

        }, () -> shouldShowUpdate());
    }

    public void checkUpdate(Activity activity) {
        if (isDeviceIdValid()) {
            checkUpgrade(activity);
        } else {
            com.ss.android.deviceregister.d.a(new DeviceRegisterListener(this, activity));
        }
    }

    private boolean isDeviceIdValid() {
        String deviceId = y.a();
        com.bytedance.common.utility.g.b("UUpdateManager", "isDeviceIdValidate() deviceId=" + deviceId);
        // TextUtils.isEmpty treats both null and "" as not ready.
        return !TextUtils.isEmpty(deviceId);
    }

    private static boolean shouldShowUpdate() {
        return true;
    }

    private static class DeviceRegisterListener implements com.ss.android.deviceregister.d.a {

        /**
         * Set after the first successful callback, so any later success is ignored.
         */
        private boolean done = false;
        private WeakReference<Activity> activityRef;
        private UpdateManager manager;
        /**
         * Static, so only the newest listener is held; constructing another replaces it, and
         * releaseIfDone clears it.
         */
        private static DeviceRegisterListener instance;

        public DeviceRegisterListener(UpdateManager manager, Activity activity) {
            this.manager = manager;
            this.activityRef = new WeakReference<>(activity);
            instance = this; //避免被gc
        }

        @Override
        public void a(String did, String iid) {
            com.bytedance.common.utility.g.b("UUpdateManager",
                    "onDeviceRegistrationInfoChanged() " +
                            "did=" + did +
                            " iid=" + iid +
                            " CurrentThread=" + Thread.currentThread().getName());

            // A non-empty did counts as success; iid plays no part in the result.
            handleResult(!TextUtils.isEmpty(did));
        }

        @Override
        public void a(boolean isRemoteSuccess, boolean noPreviousDid) {
            com.bytedance.common.utility.g.b("UUpdateManager",
                    "onRemoteConfigUpdate() " +
                            "success=" + isRemoteSuccess +
                            " noPreviousDid=" + noPreviousDid +
                            " CurrentThread=" + Thread.currentThread().getName());

            handleResult(isRemoteSuccess);
        }

        @Override
        public void a(boolean isLoadSuccess) {
            com.bytedance.common.utility.g.b("UUpdateManager",
                    "onDidLoadLocally() " +
                            "success=" + isLoadSuccess +
                            " CurrentThread=" + Thread.currentThread().getName());

            handleResult(isLoadSuccess);
        }

        private void handleResult(boolean isSuccess) {
            Activity activity = activityRef.get();

            // Example: a callback with isSuccess true while the activity is alive calls
            // checkUpdate once and sets done. A later callback then finds done true and only
            // clears the static reference. checkUpdate re-tests the device id itself.
            if (!done && activity != null && isSuccess) {
                manager.checkUpdate(activity);
                done = true;
            }

            releaseIfDone();
        }

        private void releaseIfDone() {
            if (done) {
                instance = null;
            }
        }
    }
}
