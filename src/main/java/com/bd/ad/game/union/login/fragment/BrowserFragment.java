/*
 * Shows the page named by the "extra_url" argument in a WebView. The header shows the
 * "extra_title" argument, then the page title after each load. Before loading, cookies for
 * UrlConfig's host are synced: open-id and access-token when a user is stored, and device-id
 * always. A progress bar follows load progress, and a failed main-frame load swaps the WebView for
 * a failure panel whose reload link retries; reloadRequested and loadFailed decide when that panel
 * may be hidden. Back walks the WebView history first, then the inherited tab navigation, and
 * finishes the activity when neither applies.
 */
package com.bd.ad.game.union.login.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.api2.UrlConfig;
import com.bd.ad.game.union.login.BackPressHelper;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.WebViewSettings;
import com.bytedance.common.utility.g;
import com.ss.android.common.applog.y;

import java.util.ArrayList;
import java.util.List;

public class BrowserFragment extends BaseLoginFragment implements BackPressHelper.BackHandler {
    private Activity hostActivity;

    private WebView webView;
    private TextView titleText;
    private LinearLayout loadFailLayout;
    private TextView reloadText;
    private ProgressBar progressBar;

    /**
     * reloadRequested keeps the failure panel up while a reload starts; loadFailed keeps
     * onPageFinished from hiding it after a failed load, until the next navigation starts.
     */
    boolean reloadRequested = false;
    boolean loadFailed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lg_tt_ss_browser_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.ss_webview);
        titleText = view.findViewById(R.id.title);
        loadFailLayout = view.findViewById(R.id.load_fail_ll);
        reloadText = view.findViewById(R.id.reload_tv);
        progressBar = view.findViewById(R.id.progress_bar);

        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes onPageStarted keep the panel and lets onPageFinished
                // hide it. showWebView makes the WebView visible at once while the panel is still
                // up.
                reloadRequested = true;
                loadFailed = false;
                webView.reload();
                showWebView();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hostActivity = getActivity();

        if (hostActivity == null) {
            return;
        }

        // Expects an arguments bundle, as openWebPage supplies; a null bundle throws here.
        Bundle bundle = getArguments();
        String title = null;
        String url = bundle.getString("extra_url");
        title = bundle.getString("extra_title");

        // An empty or missing title leaves the layout's header until onPageFinished sets the page
        // title.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        setupWebView();
        loadPage(url);
    }

    @Override
    protected boolean goBack() {
        // Example: two pages deep, this goes back one page. On the first page with tabIndex 0, the
        // base returns false and the activity finishes. Either way the back press counts as
        // handled.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if(!super.goBack()) {
                getActivity().finish();
            }
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    private void setupWebView() {
        WebViewSettings.create(getActivity())
                .setHardwareAccelerated(true)
                .applySettings(webView);
        // These settings are applied after WebViewSettings.applySettings, so they are the values
        // in effect.
        WebSettings ws = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 mixed content is never allowed, so an HTTPS page loads no HTTP
            // subresources.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
    }

    private void syncCookies(String url) {
        LoginUser user = AppPrefs.peekInstance().getUser();
        List<String> cookies = new ArrayList<String>();
        if (user != null) {
            // These two are added only when a user is stored. Every cookie targets
            // UrlConfig.getHost(), whatever url is passed.
            cookies.add(AppUtils.buildCookie(UrlConfig.getHost(), "open-id", user.userId));
            cookies.add(AppUtils.buildCookie(UrlConfig.getHost(), "access-token", user.token));
        }
        cookies.add(AppUtils.buildCookie(UrlConfig.getHost(), "device-id", y.a()));

        AppUtils.syncCookies(hostActivity, UrlConfig.getHost(), cookies);
    }

    private void loadPage(String url) {
        syncCookies(url);

        // Cookies are synced even when url is empty, in which case nothing loads.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            g.b("BrowserFragment", "onLoadResource " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            g.b("BrowserFragment", "shouldOverrideUrlLoading " + url);
            // Returning false lets the WebView load every link itself, inside this fragment.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            g.e("BrowserFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // From API 23 the request-based overload below handles failures, so this one acts only
            // on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            showLoadFailure();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Subresource errors are ignored; only a failing main-frame load shows the panel.
            if (request.isForMainFrame()) {
                showLoadFailure();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (g.a()) {
                g.a("BrowserFragment", "doUpdateVisitedHistory " + view.getUrl()  + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            g.a("BrowserFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);

            // onPageFinished still runs after a failed load; loadFailed keeps the panel up and the
            // WebView hidden, while the title updates either way.
            if (!loadFailed) {
                loadFailLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            titleText.setText(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            g.a("BrowserFragment", "onPageStarted " + url);
            progressBar.setVisibility(View.VISIBLE);

            // A navigation that starts while the panel is up clears it, unless it came from the
            // reload link; in that case the panel waits for onPageFinished.
            if (loadFailLayout.getVisibility() == View.VISIBLE && !reloadRequested) {
                loadFailLayout.setVisibility(View.GONE);
                loadFailed = false;
            }
        }
    }

    class BrowserChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            g.b("BrowserFragment", "onProgressChanged:" + newProgress);
            updateProgress(newProgress);
        }
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showLoadFailure() {
        webView.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
        // Clearing reloadRequested lets a later ordinary navigation hide the panel again in
        // onPageStarted.
        reloadRequested = false;
        loadFailed = true;
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // The bar hides at 100 and reappears at the next onPageStarted.
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
