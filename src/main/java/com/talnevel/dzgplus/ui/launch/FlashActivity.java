package com.talnevel.dzgplus.ui.launch;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talnevel.dzgplus.AppResources.ViewIds;
import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.ui.account.login.LoginKlhbActivity;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.AppExitHandler;
import com.talnevel.dzgplus.utils.AppPrefs;
import com.talnevel.dzgplus.utils.banner.BannerImageLoader;
import com.talnevel.klehb.R;
import com.youth.banner.Banner;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 *
 * 启动轮播页
 */
public final class FlashActivity extends UenBaseActivity {
    private HashMap viewIdCache;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        AppExitHandler.INSTANCE.exitApp();
        AppConfig.INSTANCE.release();
        finish();

        return true;
    }

    @Override
    protected void readIntentExtras() {
    }

    @Override
    protected void init() {
        Banner banner = (Banner) getCachedView(ViewIds.banner);
        if (banner != null) {
            banner.setIndicatorGravity(6);
        }
        banner = (Banner) getCachedView(ViewIds.banner);
        if (banner != null) {
            banner.setBannerStyle(1);
        }
        Banner banner2 = (Banner) getCachedView(ViewIds.banner);
        if (banner2 != null) {
            banner2.setImageLoader(new BannerImageLoader());
        }
        banner2 = (Banner) getCachedView(ViewIds.banner);
        if (banner2 != null) {
            banner2.setImages(CollectionsKt.arrayListOf(new Integer[]{R.drawable.activity_flash_1, R.drawable.activity_flash_2, R.drawable.activity_flash_3}));
        }
        banner = (Banner) getCachedView(ViewIds.banner);
        if (banner != null) {
            banner.start();
        }
        ((TextView) getCachedView(ViewIds.tvNext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppPrefs.INSTANCE.setWelcomeFirstInstall(false);
                AnkoInternals.internalStartActivity(FlashActivity.this, LoginKlhbActivity.class, new Pair[0]);
                FlashActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.addFlags(256);
        window = getWindow();
        window.addFlags(512);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flash;
    }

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
}
