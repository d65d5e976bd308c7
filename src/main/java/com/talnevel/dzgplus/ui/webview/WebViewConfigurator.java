package com.talnevel.dzgplus.ui.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView settings the face-verification page needs: scripts, DOM storage and media that
 * plays without a tap.
 */
public final class WebViewConfigurator {
    private static final WebViewConfigurator INSTANCE = new WebViewConfigurator();

    public static WebViewConfigurator getInstance() {
        return INSTANCE;
    }

    public void configure(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
