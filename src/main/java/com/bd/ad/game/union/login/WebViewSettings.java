/*
 * Applies a fixed set of WebView settings, of which only hardware acceleration can be switched off
 * through the chained setter before applySettings runs. The context is held weakly, and
 * applySettings does nothing once it has been collected or when given no WebView.
 */
package com.bd.ad.game.union.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;

import com.bytedance.common.b.b;
import com.bytedance.common.b.c;
import com.bytedance.common.utility.g;

import java.lang.ref.WeakReference;

public class WebViewSettings {
    /**
     * Weak so that holding these settings does not keep the context alive; only its presence is
     * checked.
     */
    private WeakReference<Context> contextRef;
    private boolean jsEnabled = true;
    private boolean zoomEnabled = true;
    private boolean wideViewport = true;
    private boolean overviewMode = true;
    private boolean domStorageEnabled = true;
    private boolean fileAccessEnabled = true;
    private boolean loadNetworkImages = true;
    private boolean hardwareAccelerated = true;

    public static WebViewSettings create(Context context) {
        return new WebViewSettings(context);
    }

    private WebViewSettings(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Returns this so calls chain, as in
     * create(context).setHardwareAccelerated(false).applySettings(webView).
     */
    public WebViewSettings setHardwareAccelerated(boolean enabled) {
        hardwareAccelerated = enabled;
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void applySettings(WebView webView) {
        if (webView == null || contextRef.get() == null)
            return;
        WebSettings webSettings = webView.getSettings();
        try {
            // A failure here is passed to g.d and the remaining settings are still applied.
            webSettings.setJavaScriptEnabled(jsEnabled);
        } catch (Exception e) {
            g.d("SSWebSettings", "setJavaScriptEnabled failed");
        }

        if (zoomEnabled) {
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            b.a(webSettings, false);
        } else
            webSettings.setSupportZoom(false);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(wideViewport);


        webSettings.setDomStorageEnabled(domStorageEnabled);

        webSettings.setAllowFileAccess(fileAccessEnabled);

        // The WebView flag blocks rather than loads, hence the negation: loadNetworkImages true
        // gives setBlockNetworkImage(false).
        webSettings.setBlockNetworkImage(!loadNetworkImages);

        // Fall back to software rendering when hardware acceleration is turned off
        if (!hardwareAccelerated) {
            ViewCompat.setLayerType(webView, View.LAYER_TYPE_SOFTWARE, null);
        }

        c.a(webView.getSettings(), true);
    }
}
