/*
 * Shows an H5 page whose address and title arrive as Intent extras, on top of BaseWebActivity's
 * AgentWeb. readIntentExtras fills url and title, and getUrl returns that url, or "" when it is
 * missing. init exposes a JsBridge to page scripts as "android", enables wide viewport and
 * overview mode, and sets up the title bar from the title. Through the bridge the page can call
 * clearCacheOnVersionChange, which stores one version string per URL in AppPrefs and clears the
 * WebView cache when the reported version differs. A back press finishes the activity with
 * RESULT_OK.
 */
package com.talnevel.dzgplus.ui.webview;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.JsInterfaceHolder;
import com.just.agentweb.WebCreator;
import com.talnevel.dzgplus.service.FlowLauncher;
import com.talnevel.dzgplus.service.chain.Action;
import com.talnevel.dzgplus.ui.base.BaseWebActivity;
import com.talnevel.dzgplus.ui.dataRecharge.DataRechargeActivity;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.dzgplus.utils.view.FluxServiceFlags;
import com.talnevel.dzgplus.utils.view.ViewUtils;
import com.talnevel.klehb.R;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class CommonH5Activity extends BaseWebActivity {
    private String url;
    private String title;

    /**
     * Lazily created map from view id to the view found for it, filled by getCachedView.
     */
    private HashMap viewCache;

    /**
     * Holds no members here. It is built once, passing a null marker to the public constructor.
     */
    public static final Companion Companion = new Companion(null);

    @Override
    public String getUrl() {
        // A null url and a zero-length url both become "", so callers of getUrl never receive
        // null.
        CharSequence url = this.url;
        String s;
        if (url == null || url.length() == 0) {
            s = "";
        } else {
            s = this.url;
        }
        return s;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        // Without an Intent both fields stay null. getUrl then returns "", and init treats the
        // title as absent.
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            com.socks.library.KLog.d("CommonH5Activity", "title = " + title + " url = " + url);
        }
    }

    @Override
    protected void init() {
        super.init();
        // Each AgentWeb lookup below is null-checked on its own, so a missing AgentWeb, settings
        // object or WebSettings only skips that one step.
        AgentWeb web = getAgentWeb();
        if (web != null) {
            JsInterfaceHolder jsInterfaceHolder = web.getJsInterfaceHolder();
            if (jsInterfaceHolder != null) {
                // The bridge is registered under the name "android", which is how page scripts
                // reach the JsBridge methods.
                jsInterfaceHolder.addJavaObject("android", new JsBridge(this));
            }
        }
        AgentWeb web1 = getAgentWeb();
        if (web1 != null) {
            IAgentWebSettings agentWebSettings = web1.getAgentWebSettings();
            if (agentWebSettings != null) {
                WebSettings webSettings = agentWebSettings.getWebSettings();
                if (webSettings != null) {
                    // Wide viewport honours the page's viewport meta width. Together with overview
                    // mode below, the page first appears zoomed out to fit the screen width.
                    webSettings.setUseWideViewPort(true);
                }
            }
        }
        AgentWeb web2 = getAgentWeb();
        if (web2 != null) {
            IAgentWebSettings agentWebSettings = web2.getAgentWebSettings();
            if (agentWebSettings != null) {
                WebSettings webSettings = agentWebSettings.getWebSettings();
                if (webSettings != null) {
                    webSettings.setLoadWithOverviewMode(true);
                }
            }
        }
        // A non-empty title is shown in the centre title view. A null or empty title hides the
        // whole top title layout instead.
        if (!TextUtils.isEmpty(title)) {
            View contentView = getContentView();
            if (contentView != null) {
                TextView titleView = (TextView) contentView.findViewById(R.id.tvTitleBarCenter);
                // Only one exact title gets the right-hand button, and only when FluxServiceFlags
                // does not ask to hide the flux service.
                if ("\u6211\u7684\u8d39\u7387".equals(title) && !FluxServiceFlags.shouldHideFluxService(this)) {
                    TextView rightView = (TextView) contentView.findViewById(R.id.tvTitleBarRight);
                    // The "sxzfm" build flavour hides the help entry
                    if ("klhb".equals("sxzfm")) {
                        ViewUtils.hide(rightView);
                    } else {
                        ViewUtils.show(rightView);
                        ViewUtils.setDrawable(rightView, R.drawable.ic_help);
                    }
                    rightView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // A tap hands FlowLauncher an Action that opens DataRechargeActivity
                            // with no extras. This activity is passed along as the context for the
                            // checks.
                            FlowLauncher.INSTANCE.runAllChecks(new Action() {
                                @Override
                                public void call() {
                                    AnkoInternals.internalStartActivity(CommonH5Activity.this, DataRechargeActivity.class, new Pair[0]);
                                }
                            }, CommonH5Activity.this);
                        }
                    });
                }
                // titleView is used without a null check, so the layout must contain
                // tvTitleBarCenter whenever a title is given.
                titleView.setText(title);
            }
        } else {
            View contentView = getContentView();
            if (contentView != null) {
                ViewUtils.hide(contentView.findViewById(R.id.uen_top_title_layout));
            }
        }
    }

    /**
     * Clears the WebView cache when the version reported by the page differs
     * from the one stored for the current URL, then stores the new version.
     */
    public final void clearCacheOnVersionChange(int currentVersionCode) {
        // The stored value is keyed by the page URL, so each page tracks its own version.
        String lastVersion = AppPrefs.INSTANCE.getStringByKey(getUrl());
        String currentVersion = String.valueOf(currentVersionCode);
        com.socks.library.KLog.e(BaseWebActivity.Companion.getTAG(), "getUrl() = " + getUrl());
        com.socks.library.KLog.e(BaseWebActivity.Companion.getTAG(), "lastVersion = " + lastVersion);
        com.socks.library.KLog.e(BaseWebActivity.Companion.getTAG(), "currentVersion = " + currentVersion);
        // The versions are compared as strings. For example, stored "3" and reported 3 match and
        // keep the cache, while reported 4 clears the cache and stores "4".
        if (!currentVersion.equals(lastVersion)) {
            clearWebViewCache();
            // The new version is stored only after the cache is cleared, so a repeat call with the
            // same version does nothing.
            AppPrefs.INSTANCE.putStringByKey(getUrl(), String.valueOf(currentVersionCode));
        }
    }

    private final void clearWebViewCache() {
        AgentWeb web = getAgentWeb();
        if (web != null) {
            WebCreator webCreator = web.getWebCreator();
            if (webCreator != null) {
                WebView webView = webCreator.getWebView();
                if (webView != null) {
                    // Passing true also deletes cached files on disk. The WebView cache is shared
                    // by the application's WebViews, so this clears more than this one page.
                    webView.clearCache(true);
                }
            }
        }
        // This log line runs even when nothing was cleared because AgentWeb, its creator or the
        // WebView was null.
        com.socks.library.KLog.e(BaseWebActivity.Companion.getTAG(), "webView has clear last cache.");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. Only the first press, with repeat count 0, sets RESULT_OK
        // and finishes; the event is still passed to the superclass afterwards.
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first lookup for an id calls findViewById and stores the result. A stored null reads
     * back as null, so that id is looked up again on the next call.
     */
    @Override
    public View getCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    public CommonH5Activity() {
        super();
    }

    public static final class Companion {

        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
