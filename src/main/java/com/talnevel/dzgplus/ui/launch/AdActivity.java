/*
 * Shows a stored ad image with a three-second skip countdown, then opens either the fingerprint
 * authentication screen or the password login and closes itself. init reads the ad image and link
 * URLs from AppPrefs. With no image it posts an immediate leave message. Otherwise it loads the
 * image, starts the countdown and, when a link is set, makes the image open that link in a web
 * page. A lazily created MyHandler holds all timing state: message 1 ticks the countdown once a
 * second and message 2 leaves at once, and both end in the same navigation step.
 */
package com.talnevel.dzgplus.ui.launch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.ui.account.login.LoginKlhbActivity;
import com.talnevel.dzgplus.ui.account.login.fingerprint.FingerprintAuthenticateActivity;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.ui.webview.CommonH5Activity;
import com.talnevel.dzgplus.utils.AppExitHandler;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.dzgplus.utils.view.ImageLoader;
import com.talnevel.klehb.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 *
 * 广告页
 */
public final class AdActivity extends UenBaseActivity {

    static final /* synthetic */ KProperty[] propertyDelegates = {
        (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AdActivity.class), "mHandler", "getMHandler()Lcom/talnevel/dzgplus/ui/launch/AdActivity$MyHandler;"))};

    public static final Companion Companion = new Companion();
    /**
     * Created on the first getCachedView call; maps layout ids to views found with findViewById.
     */
    private HashMap viewIdCache;
    /**
     * Builds the single MyHandler on the first getMHandler call, so init, the click listeners and
     * onDestroy all share one handler and one countdown.
     */
    private final Lazy mHandlerDelegate;

    /**
     * Handler that counts down the skip button and then leaves the ad screen
     */
    private static final class MyHandler extends Handler {
        /**
         * Held weakly so delayed messages do not keep a finished activity reachable; each use
         * checks for null and skips its UI or navigation step once the activity is gone.
         */
        private final WeakReference<AdActivity> activityRef;
        /**
         * Seconds left on the skip label; it starts at 3 to match the "跳过 3s" text that init sets
         * before the first tick.
         */
        private int mCount;
        /**
         * Login freshness limit in milliseconds: 432000000 / 1000 / 3600 = 120 hours, or five days
         * since AppPrefs.getLastTime().
         */
        private final int timeOut;

        public MyHandler(WeakReference<AdActivity> activity) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            this.activityRef = activity;
            this.mCount = 3;
            this.timeOut = 432000000;
        }

        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");

            // Message 1 is a countdown tick and message 2 is an immediate exit; any other code is
            // ignored.
            switch (msg.what) {
                case 1:
                    // Decrementing first means ticks from 3 show 2 and then 1, and the third tick
                    // reaches 0 and navigates, about three seconds after init.
                    this.mCount--;
                    if (this.mCount > 0) {
                        AdActivity activity = this.activityRef.get();
                        if (activity != null) {
                            TextView textView = (TextView) activity.getCachedView(R.id.tvCount);
                            if (textView != null) {
                                textView.setText("跳过 " + this.mCount + "s");
                            }
                        }
                        // Re-posts the tick only while time remains, which keeps one self-renewing
                        // chain of ticks running.
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        this.navigateNext();
                    }
                    break;
                case 2:
                    this.navigateNext();
                    break;
            }
        }

        private final void navigateNext() {
            // Drops any queued tick, so a tick still pending after a skip cannot navigate a second
            // time.
            removeMessages(1);
            // Because && short-circuits, isLoginExpired runs only when gesture or fingerprint
            // login is on, and only then can it clear the stored password; an expired login or the
            // setting being off leads to the password login screen.
            if (AppPrefs.INSTANCE.isGestureFingerprintLogin() && !isLoginExpired()) {
                AdActivity activity = this.activityRef.get();
                if (activity != null) {
                    AnkoInternals.internalStartActivity(activity, FingerprintAuthenticateActivity.class, new Pair[0]);
                }
            } else {
                AdActivity activity = this.activityRef.get();
                if (activity != null) {
                    AnkoInternals.internalStartActivity(activity, LoginKlhbActivity.class, new Pair[0]);
                }
            }

        // Finishes after starting the next screen so the ad screen is not kept behind it; this is
        // skipped if the activity is already gone.
        AdActivity activity = this.activityRef.get();
            if (activity != null) {
            activity.finish();
        }
        }

        /**
         * Returns true when more than timeOut ms have passed since the stored last time, and as a
         * side effect blanks the saved password; a last time six days ago gives true, four days
         * ago gives false.
         */
        private final boolean isLoginExpired() {
            long lastTime = AppPrefs.INSTANCE.getLastTime();
            if (System.currentTimeMillis() - lastTime > this.timeOut) {
                AppPrefs.INSTANCE.setPassword("");
                return true;
            }
            return false;
        }
    }

    /**
     * Back exits the whole app through AppExitHandler and releases AppConfig, then returns true so
     * the default back handling does not also run; other keys keep the base behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        AppExitHandler.INSTANCE.exitApp();
        AppConfig.INSTANCE.release();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending ticks and exit messages so the handler cannot start another screen after
        // this one is destroyed.
        this.getMHandler().removeCallbacksAndMessages(null);
    }

    @Override
    protected void readIntentExtras() {
    }

    @Override
    protected void init() {
        final String adUrl = AppPrefs.INSTANCE.getAdUrl();
        final String adLinkUrl = AppPrefs.INSTANCE.getAdLinkUrl();
        // A null or empty image URL skips the ad through message 2 without ever setting the
        // countdown text.
        if (TextUtils.isEmpty(adUrl)) {
            this.getMHandler().sendEmptyMessage(2);
        } else {
            ImageView imageView = (ImageView) getCachedView(R.id.ivAd);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "ivAd");
            ImageLoader.showImage(imageView, adUrl, R.drawable.bg_launch);
            TextView textView = (TextView) getCachedView(R.id.tvCount);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tvCount");
            textView.setText("跳过 3s");
            // The first tick comes one second after the label shows 3s.
            this.getMHandler().sendEmptyMessageDelayed(1, 1000);
            // The image becomes clickable only when a link URL is set; a null or empty link leaves
            // it inert.
            if (!(adLinkUrl == null || adLinkUrl.length() == 0)) {
                ((ImageView) getCachedView(R.id.ivAd)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Stops the countdown before opening the link so the user is not moved to
                        // login while reading it; nothing here restarts it, so the skip label is
                        // the way on afterwards.
                        AdActivity.this.getMHandler().removeCallbacksAndMessages(null);
                        AnkoInternals.internalStartActivity(AdActivity.this, CommonH5Activity.class, new Pair[]{TuplesKt.to("url", adLinkUrl), TuplesKt.to("title", "活动")});
                    }
                });
            }
        }
        ((TextView) getCachedView(R.id.tvCount)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The skip label is wired even when no ad is shown; message 2 goes straight to
                // navigateNext.
                AdActivity.this.getMHandler().sendEmptyMessage(2);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Two window flags are added before super.onCreate runs.
        window.addFlags(256);
        window = getWindow();
        window.addFlags(512);
        super.onCreate(savedInstanceState);
    }

    /**
     * Reading the lazy value creates the weakly referencing handler the first time it is called.
     */
    private final MyHandler getMHandler() {
        Lazy lazy = this.mHandlerDelegate;
        KProperty property = propertyDelegates[0];
        return (MyHandler) lazy.getValue();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad;
    }

    /**
     * Memoises findViewById per id; a missing view is stored as null, and since get then returns
     * null, later calls for that id search again.
     */
    @Override
    public View getCachedView(int resId) {
        if (this.viewIdCache == null) {
            this.viewIdCache = new HashMap();
        }
        View cachedView = (View) this.viewIdCache.get(resId);
        if (cachedView != null) {
            return cachedView;
        }
        cachedView = findViewById(resId);
        this.viewIdCache.put(resId, cachedView);
        return cachedView;
    }

    /**
     * Only sets up the lazy handler delegate; the handler itself is built on the first getMHandler
     * call.
     */
    public AdActivity() {
        final class HandlerInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
            @Override
            public Object invoke() {
                return createHandler();
            }

            public final MyHandler createHandler() {
                return new MyHandler(new WeakReference<>(AdActivity.this));
            }
            HandlerInitializer() {
                super(0);
            }
        }
        this.mHandlerDelegate = LazyKt.lazy((kotlin.jvm.functions.Function0) new HandlerInitializer());
    }

    /**
     * 伴生对象
     */
    public static final class Companion {
        private Companion() {
        }


    }
}
