/*
 * Supplies AgentWeb with a custom layout: the constructor inflates a FrameLayout resource and
 * returns that frame and the WebView found inside it.
 */
package com.talnevel.dzgplus.ui.base

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.just.agentweb.IWebLayout
import com.talnevel.klehb.R

class WebLayoutHolder(activity: Activity) : IWebLayout<WebView, ViewGroup> {

    private var mWebView: WebView
    private val rootLayout: FrameLayout

    override fun getWebView(): WebView {
        return mWebView
    }

    init {
        // Inflated with a null parent, so the frame stays detached until the caller attaches it.
        rootLayout = LayoutInflater.from(activity).inflate(R.layout.webview_fragment_twk_web, null) as FrameLayout
        mWebView = rootLayout.findViewById(R.id.webView) as WebView
    }

    override fun getLayout(): ViewGroup {
        return rootLayout
    }
}
