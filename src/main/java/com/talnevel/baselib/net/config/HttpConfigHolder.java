/*
 * A single shared front for HttpManager. setConfig re-initialises HttpManager with a new
 * configuration, and later getRetrofit and execute calls go through the HttpManager instance built
 * from it.
 */
package com.talnevel.baselib.net.config;

import android.content.Context;

import com.talnevel.baselib.net.retrofit.HttpManager;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;

import retrofit2.Retrofit;

/**
 * Description: 持有当前的 HttpConfig，切换配置并执行请求
 */
public final class HttpConfigHolder {

    private static final HttpConfigHolder INSTANCE = new HttpConfigHolder();

    private HttpConfigHolder() {
    }

    public static HttpConfigHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Another name for getInstance; both return the same object.
     */
    public static HttpConfigHolder getExecutor() {
        return INSTANCE;
    }

    public static HttpConfig getConfig() {
        return HttpManager.getHttpConfig();
    }

    /**
     * 使用新的配置，之后的请求按它发送
     */
    public static void setConfig(Context context, HttpConfig config) {
        // A null config is ignored, so the current configuration stays in force.
        if (config == null) return;
        // Only the application context is handed on, never the caller's own context.
        HttpManager.init(context.getApplicationContext(), config);
    }

    public Retrofit getRetrofit() {
        return HttpManager.getInstance().retrofit();
    }

    public void execute(RetrofitRequest request) {
        HttpManager.getInstance().doHttpDeal(request);
    }
}
