/*
 * Exposes methods that JavaScript in a WebView can call on the hosting WillingNucleusActivity:
 * closing it, reading the access token, posting EventBus messages and opening native screens.
 * Every method acts through the one activity passed to the constructor.
 */
package com.talnevel.dzgplus.ui.webview;

import android.webkit.JavascriptInterface;

import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.ui.main.IncreaseQuotaActivity;
import com.talnevel.dzgplus.ui.main.cardvoucher.CardVoucherActivity;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import de.greenrobot.event.EventBus;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 功能:javascript 调用android方法
 * */
public final class WebViewJsBridge {

    /**
     * Hosting activity, used by every bridge method as the screen to finish or the context for
     * starting others.
     */
    private WillingNucleusActivity activity;

    public WebViewJsBridge(WillingNucleusActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * finish activity
     */
    @JavascriptInterface
    public final void finishActivity() {
        this.activity.finish();
    }

    /**
     * Get current logined app token: only for a page on the verification page's own host
     */
    @JavascriptInterface
    public final String getAppToken() {
        AppConfig instance = AppConfig.instance;
        // The token is returned only when AppConfig.instance exists and the activity reports a
        // verification page; in every other case the page receives null.
        if ( instance != null && this.activity.isVerificationPage() ) {
            return instance.getAccessToken();
        } else {
            return null;
        }
    }

    /**
     * 刷新商户信息
     */
    @JavascriptInterface
    public final void updateShopInfo() {
        // Code 301 goes to the default EventBus for whichever subscribers handle it; nothing is
        // returned to the page.
        EventBus.getDefault().post(new MessageEvent(301));
    }

    /**
     * 跳转到加额度申请页面
     */
    @JavascriptInterface
    public final void increaseQuota() {
        AnkoInternals.internalStartActivity(this.activity, IncreaseQuotaActivity.class, new Pair[0]);
    }

    /**
     * 跳转到原生页面
     */
    @JavascriptInterface
    public final void redirectToApp(String type, String id) {
        // These Kotlin checks throw if JavaScript passes null for either argument.
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(id, "id");
            // The hash is compared before equals, so only the exact type "1" opens a screen; any
            // other type does nothing.
            if ( type.hashCode() == 49 && type.equals("1") ) {
            // The id travels as the "selectedId" extra and "from" is fixed at 2.
            AnkoInternals.internalStartActivity(this.activity, CardVoucherActivity.class, new Pair[]{TuplesKt.to("selectedId", id), TuplesKt.to("from", 2)}); }
    }

    /**
     * 结束视频语音录制页面调用
     */
    @JavascriptInterface
    public final void doneWillVideo() {
        WillingNucleusActivity activity = this.activity;
        // Finishing is requested before code 1040 is posted.
        activity.finish();
        EventBus.getDefault().post(new MessageEvent(1040));
    }
}
