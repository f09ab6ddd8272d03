/*
 * Tests BrowserFragment inside MobileActivity, opened through MobileActivity.startWebPage from the
 * main screen. Robolectric's WebView loads nothing, so tests call the WebViewClient callbacks in
 * the order a real load makes them. They then check the title, the reload panel and which view is
 * visible. Cookies, a second page request to the open screen, and back navigation through the
 * shadow's history are covered as well.
 */
package com.bd.ad.game.union.login;

import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.UrlConfig;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.json.JSONObject;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** BrowserFragment, opened as MobileActivity.startWebPage opens it; the WebView's callbacks are played as a page load makes them. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * Page opened by every test except the new-intent one, which also opens UrlConfig.clauseUrl.
     */
    private static final String PAGE = UrlConfig.dealUrl;

    @Before
    public void freshApp() throws Exception {
        AppStart.freshApp();
    }

    private MobileActivity openPage() throws Exception {
        // Opens the page the way the app does, from a fully set-up main screen.
        MainActivity main = LoginScreens.main();
        MobileActivity.startWebPage(main, PAGE, "Deal");
        return LoginScreens.next(main).get();
    }

    @Test
    public void loadsThePageWithCookiesAndShowsItsTitle() throws Exception {
        StandInServer.User user = StandInServer.newUser();
        // A saved user, so the page cookies can carry its open id and token.
        AppPrefs.peekInstance().saveUser(LoginUser.fromJson(new JSONObject().put("open_id", user.openId).put("auto_login_token", user.token)));
        MobileActivity page = openPage();
        WebView web = page.findViewById(R.id.ss_webview);
        TextView title = page.findViewById(R.id.title);
        assertEquals("Deal", title.getText().toString());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Cookies for the page URL hold open-id and access-token from the saved user, plus a
        // device-id of any value.
        String cookies = CookieManager.getInstance().getCookie(PAGE);
        assertTrue(cookies, cookies.contains("open-id=" + user.openId) && cookies.contains("access-token=" + user.token) && cookies.contains("device-id="));

        // The client the fragment installed, called directly below.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, PAGE, null);
        client.onPageFinished(web, PAGE);
        // Once the page finishes, the title bar shows the web view's title in place of the one
        // passed in.
        assertEquals(web.getTitle(), title.getText().toString());
    }

    @Test
    public void failedLoadShowsTheReloadPanelAndReloadLoadsAgain() throws Exception {
        MobileActivity page = openPage();
        WebView web = page.findViewById(R.id.ss_webview);
        View panel = page.findViewById(R.id.load_fail_ll);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A connection-refused error built by hand to pass to the client.
        WebResourceError refused = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        client.onPageStarted(web, PAGE, null);
        // Reported for the main frame, so it counts as a failure of the page itself.
        client.onReceivedError(web, mainFrame(PAGE), refused);
        client.onPageFinished(web, PAGE);
        // A failed load shows the reload panel and hides the web view.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        page.findViewById(R.id.reload_tv).performClick();
        // Reload calls WebView.reload once; the panel stays up while the new load runs and goes
        // only when it finishes without an error.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, panel.getVisibility());
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        // A link that fails, then back to the page before it: that page shows again.
        client.onPageStarted(web, UrlConfig.clauseUrl, null);
        client.onReceivedError(web, mainFrame(UrlConfig.clauseUrl), refused);
        client.onPageFinished(web, UrlConfig.clauseUrl);
        // The failed link leaves the panel up; loading the earlier page without an error hides it
        // again.
        client.onPageStarted(web, PAGE, null);
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void aNewPageRequestToTheOpenScreenShowsTheNewPage() throws Exception {
        MainActivity main = LoginScreens.main();
        MobileActivity.startWebPage(main, PAGE, "Deal");
        ActivityController<MobileActivity> controller = LoginScreens.next(main);
        // The second request goes to the already open activity through newIntent, which must load
        // the new URL and title into the same screen.
        MobileActivity.startWebPage(main, UrlConfig.clauseUrl, "Terms");
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        AppStart.settle(() -> false, 0);
        MobileActivity page = controller.get();
        assertEquals(UrlConfig.clauseUrl, shadowOf((WebView) page.findViewById(R.id.ss_webview)).getLastLoadedUrl());
        assertEquals("Terms", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void backWalksTheWebHistoryThenCloses() throws Exception {
        MobileActivity page = openPage();
        WebView web = page.findViewById(R.id.ss_webview);
        ShadowWebView shadow = shadowOf(web);
        // Two history entries: the first back goes to PAGE inside the web view, and the second,
        // with no history left, finishes the activity.
        shadow.pushEntryToHistory(PAGE);
        shadow.pushEntryToHistory(UrlConfig.clauseUrl);
        page.onBackPressed();
        assertEquals(PAGE, web.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * A minimal main-frame GET request with no redirect, no gesture and no headers.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
