// Stand-in for AgentWeb (com.just.agentweb.AgentWeb): puts a WebView (or an IWebLayout's) into a parent view, sets it up and loads the URL.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public final class AgentWeb {

    private final Activity mActivity;
    private final WebView mWebView;
    private final FrameLayout mFrame;

    private AgentWeb(AgentBuilder b) {
        mActivity = b.activity;
        WebView webView = b.webLayout != null ? b.webLayout.getWebView() : null;
        mFrame = new FrameLayout(mActivity);
        if (b.webLayout != null) {
            ViewGroup layout = b.webLayout.getLayout();
            mFrame.addView(layout, new FrameLayout.LayoutParams(-1, -1));
        }
        if (webView == null) {
            webView = new WebView(mActivity);
            mFrame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        }
        mWebView = webView;
        // Without clients from the builder, the WebView keeps the platform defaults, whereas
        // AgentWeb wraps the given clients in its own default clients.
        if (b.webViewClient != null) {
            mWebView.setWebViewClient(b.webViewClient);
        }
        if (b.webChromeClient != null) {
            mWebView.setWebChromeClient(b.webChromeClient);
        }
        settings().getWebSettings();
        if (b.parent != null) {
            b.parent.addView(mFrame, b.layoutParams != null ? b.layoutParams : new ViewGroup.LayoutParams(-1, -1));
        }
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private IAgentWebSettings<WebSettings> settings() {
        return new IAgentWebSettings<WebSettings>() {
            @Override
            public WebSettings getWebSettings() {
                WebSettings s = mWebView.getSettings();
                // Only JavaScript and DOM storage are switched on here, whereas AgentWeb's default
                // settings also set options such as caching and zoom.
                s.setJavaScriptEnabled(true);
                s.setDomStorageEnabled(true);
                return s;
            }
        };
    }

    public IAgentWebSettings getAgentWebSettings() {
        return settings();
    }

    @SuppressLint("JavascriptInterface")
    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object o) {
                mWebView.addJavascriptInterface(o, name);
                return this;
            }
        };
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView getWebView() {
                return mWebView;
            }

            @Override
            public FrameLayout getWebParentLayout() {
                return mFrame;
            }
        };
    }

    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void destroy() {
        mWebView.stopLoading();
        mWebView.destroy();
    }

    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private IWebLayout webLayout;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup v, ViewGroup.LayoutParams lp) {
            this.parent = v;
            this.layoutParams = lp;
            return this;
        }

        /**
         * A no-op here, whereas AgentWeb shows a loading progress bar above the web page.
         */
        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        public AgentBuilder closeIndicator() {
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) {
                agentWeb.loadUrl(url);
            }
            return agentWeb;
        }
    }
}
