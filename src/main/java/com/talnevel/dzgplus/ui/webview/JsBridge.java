/*
 * Methods that a page loaded in CommonH5Activity calls through the "android" object, each marked
 * @JavascriptInterface. They finish the activity, ask for a version-based cache clear, return the
 * access token, open native screens, or post EventBus messages. The calls that touch the screen go
 * through the activity field set by the constructor.
 */
package com.talnevel.dzgplus.ui.webview;

import android.webkit.JavascriptInterface;

import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.ui.main.IncreaseQuotaActivity;
import com.talnevel.dzgplus.ui.main.cardvoucher.CardVoucherActivity;

import kotlin.Pair;
import kotlin.TuplesKt;

import de.greenrobot.event.EventBus;

import org.jetbrains.anko.internals.AnkoInternals;

public final class JsBridge {
    private CommonH5Activity activity;

    public final CommonH5Activity getActivity() {
        return activity;
    }

    public final void setActivity(CommonH5Activity p0) {
        this.activity = p0;
    }

    @JavascriptInterface
    public final void finishActivity() {
        activity.finish();
    }

    @JavascriptInterface
    public final void clearCache(final int currentVersion) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                JsBridge.this.getActivity().clearCacheOnVersionChange(currentVersion);
            }
        });
    }

    @JavascriptInterface
    public final String getAppToken() {
        AppConfig config = AppConfig.INSTANCE;
        // Returns null only when AppConfig.INSTANCE is null; otherwise it returns whatever
        // getAccessToken gives.
        return config != null ? config.getAccessToken() : null;
    }

    @JavascriptInterface
    public final void increaseQuota() {
        AnkoInternals.internalStartActivity(activity, IncreaseQuotaActivity.class, new Pair[0]);
    }

    @JavascriptInterface
    public final void updateShopInfo() {
        EventBus.getDefault().post(new MessageEvent(301));
    }

    @JavascriptInterface
    public final void redirectToApp(String redirectType, String relationId) {
        // Type "1" opens the card voucher page with the given voucher selected
        if ("1".equals(redirectType)) {
            // Any other redirectType does nothing. The extras give "selectedId" the relationId and
            // set "from" to 2.
            AnkoInternals.internalStartActivity(activity, CardVoucherActivity.class,
                    new Pair[]{TuplesKt.to("selectedId", relationId), TuplesKt.to("from", 2)});
        }
    }

    @JavascriptInterface
    public final void doneWillVideo() {
        // The activity is finished first and the event is posted afterwards, so subscribers
        // receive 1040 while this screen is already finishing.
        activity.finish();
        EventBus.getDefault().post(new MessageEvent(1040));
    }

    public JsBridge(CommonH5Activity activity) {
        super();
        this.activity = activity;
    }
}
