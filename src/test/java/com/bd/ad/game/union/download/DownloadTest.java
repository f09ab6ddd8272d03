/*
 * Runs the main tab's game download end to end against StandInServer: start, pause, resume with a
 * byte range, install, and the label change once the package appears, plus the path where storage
 * permission is denied. freshInstall resets the app and saves a user the server knows as the
 * login. launchReady starts the app and waits up to three seconds for the bound user.
 * assertInstallOpened checks the install intent and compares the saved file byte for byte with a
 * direct fetch of the same URL.
 */
package com.bd.ad.game.union.download;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.permission.PermissionRequestTest;
import com.bd.ad.game.union.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String GAME = "com.peakx.stickfight.and";
    /**
     * Write access to external storage, which is the permission the download asks for.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    private StandInServer.User user;

    @Before
    public void freshInstall() throws Exception {
        // A fresh process: the app's singletons otherwise outlive a Robolectric test.
        AppStart.freshApp();
        app = RuntimeEnvironment.getApplication();
        user = StandInServer.newUser();
        LoginUser login = new LoginUser();
        login.userId = user.openId;
        login.token = user.token;
        AppPrefs.peekInstance().saveUser(login);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static boolean reported(String event) {
        // True only when the latest event report carries the given event name; earlier reports are
        // not checked.
        return StandInServer.lastRequest("/download/event") != null
                && event.equals(StandInServer.params(StandInServer.lastRequest("/download/event")).get("event"));
    }

    /** The install screen was opened for the downloaded package, which holds the server's file whole. */
    private void assertInstallOpened(Activity from) throws Exception {
        Intent install;
        do {
            // Skips started activities until the first ACTION_VIEW, because other starts may come
            // before the install screen.
            install = shadowOf(from).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(install.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through the app's own TTSSFileProvider authority.
        assertEquals(app.getPackageName() + ".TTSSFileProvider", install.getData().getAuthority());
        byte[] expected = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("union.server") + "/download/game.apk").build()).execute().body().bytes();
        // The downloaded file is found in the app's external downloads directory by the URI's last
        // path segment.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install.getData().getLastPathSegment());
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    private Activity launchReady() throws Exception {
        Activity main = AppStart.launch();
        // Waits up to three seconds for the login manager to hold the bound user before the test
        // taps anything.
        AppStart.settle(() -> LoginManager.getInstance().getBindUser() != null, 3000);
        return main;
    }

    @Test
    public void mainTabDownloadsPausesResumesWithARangeAndInstalls() throws Exception {
        Activity main = launchReady();
        TextView button = main.findViewById(R.id.start_game_tv);
        assertEquals("Start game", text(button));

        button.performClick();
        // Matches a label from 1% to 99%, such as "Downloading 37%", so the download is known to
        // be partway through.
        assertTrue(AppStart.settle(() -> text(button).matches("Downloading [1-9]\\d?%"), 3000));
        // A second tap is ignored while running; the downloader's own pause goes through the manager.
        button.performClick();
        DownloadManager.peekInstance().download(button.hashCode());
        // After the pause, the label reads "Continue download".
        assertTrue(AppStart.settle(() -> text(button).equals("Continue download"), 3000));

        button.performClick();
        assertTrue(AppStart.settle(() -> text(button).equals("Install game"), 5000));
        String range = StandInServer.lastRequest("/download/game.apk").getHeader("Range");
        // The resumed request asks from a non-zero offset; for example, it sends "bytes=4096-"
        // after 4096 bytes were saved.
        assertTrue(range, range != null && range.matches("bytes=[1-9]\\d*-"));
        assertInstallOpened(main);
        // The downloader's event reports went through HttpHelper to the server.
        assertTrue(AppStart.settle(() -> reported("download_finish"), 2000));
        // This one download must have sent exactly four event reports.
        assertEquals(4, StandInServer.count("/download/event"));

        // Installed: the button offers to start the game, and the first install is remembered.
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(app.getPackageManager()).installPackage(game);
        // Installing through the shadow and then broadcasting ACTION_PACKAGE_ADDED lets the app
        // both find the package and hear that it arrived.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        assertTrue(AppStart.settle(() -> text(button).equals("Start game"), 2000));
        assertTrue(AppPrefs.peekInstance().isFirstInstall());
    }

    @Test
    public void withoutStoragePermissionItAsksAndToastsWhenDenied() throws Exception {
        // Storage is denied up front, so the tap has to request the permission.
        shadowOf(app).denyPermissions(STORAGE);
        Activity main = launchReady();
        TextView button = main.findViewById(R.id.start_game_tv);

        button.performClick();
        // Answers the request without granting it, which leads to the toast and to no download
        // request.
        PermissionRequestTest.answer(main, new String[]{STORAGE});
        assertEquals("Storage permission is needed to download the game", ShadowToast.getTextOfLatestToast());
        // After the denial, the label offers the download instead of showing progress.
        assertEquals("Download game", text(button));
        assertNull(StandInServer.lastRequest("/download/game.apk"));

        button.performClick();
        // This time the permission is granted, so the download runs through to the install label.
        PermissionRequestTest.answer(main, new String[]{STORAGE}, STORAGE);
        assertTrue(AppStart.settle(() -> text(button).equals("Install game"), 5000));
    }
}
