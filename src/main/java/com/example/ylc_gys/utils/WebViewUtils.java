/*
 * Holds a single shared setup for the app's WebViews. It turns on JavaScript and DOM storage with
 * wide viewport settings, and installs a client that either keeps link navigation in the same
 * WebView or leaves it to the WebView. The client also reports page load errors to an optional
 * listener. The override flag is read when setWebViewClient runs.
 */
package com.example.ylc_gys.utils;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 的通用设置
 */
public class WebViewUtils {
    /**
     * One instance is shared by every screen, so the override flag set by one caller stays in
     * effect for later setWebViewClient calls elsewhere until it is changed again.
     */
    private static WebViewUtils instance;
    /**
     * true: the client loads each link in the same WebView itself; false: the WebView handles it.
     */
    private boolean shouldOverrideUrlLoading = true;

    /**
     * synchronized keeps two threads from creating two instances on first use.
     */
    public static synchronized WebViewUtils getInstance() {
        if (instance == null) {
            instance = new WebViewUtils();
        }
        return instance;
    }

    public void setShouldOverrideUrlLoading(boolean shouldOverrideUrlLoading) {
        this.shouldOverrideUrlLoading = shouldOverrideUrlLoading;
    }

    public void initViewSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public void setWebViewClient(WebView webView, Activity activity, final WebViewErrorListener listener) {
        // The flag is copied now, so changing it later does not affect clients that were already
        // installed.
        final boolean override = shouldOverrideUrlLoading;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to navigate by itself, so the loadUrl call
                // is what keeps the link in this view. Returning false lets the WebView load the
                // URL normally.
                if (override) {
                    view.loadUrl(url);
                }
                return override;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The listener is optional. Without one, load errors are ignored and the page
                // stays as it is.
                if (listener != null) {
                    listener.onWebViewError();
                }
            }
        });
    }

    public interface WebViewErrorListener {
        void onWebViewError();
    }
}
