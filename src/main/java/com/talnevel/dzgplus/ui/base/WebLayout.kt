/*
 * Supplies AgentWeb with a custom container. The constructor inflates a frame layout from a
 * resource and keeps the WebView found inside it, and the two getters hand both back unchanged.
 */
package com.talnevel.dzgplus.ui.base

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import com.just.agentweb.IWebLayout
import com.talnevel.dzgplus.R

class WebLayout constructor(activity: Activity) : IWebLayout<WebView, ViewGroup> {

    private val layout: FrameLayout
    private var mWebView: WebView? = null

    override fun getLayout(): ViewGroup {
        return layout
    }

    override fun getWebView(): WebView? {
        return mWebView
    }

    init {
        // With a null parent, the inflated root gets no layout params from a parent until AgentWeb
        // attaches it somewhere.
        layout = LayoutInflater.from(activity).inflate(R.layout.webview_fragment_twk_web, null) as FrameLayout
        // Throws if the layout lacks a view with this id or that view is not a WebView.
        mWebView = layout.findViewById<View>(R.id.webView) as WebView
    }
}
