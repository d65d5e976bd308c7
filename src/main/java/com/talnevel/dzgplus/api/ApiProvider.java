package com.talnevel.dzgplus.api;

import com.talnevel.dzgplus.net.retrofit.api.ApiUtil;
import com.talnevel.dzgplus.net.retrofit.api.TalneVelApi;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Holds one shared AppPortApi, created on first use and reused after that.
 */
public final class ApiProvider {

    public final static ApiProvider instance = new ApiProvider();

    /** Callers reach the same instance as the Kotlin object (INSTANCE) or companion (Companion). */
    public final static ApiProvider INSTANCE = instance;
    public final static ApiProvider Companion = instance;

    private final static Lazy apiLazy = LazyKt.lazy(ApiFactory.instance);

    private ApiProvider() {

    }

    public final AppPortApi getApi2() {
        return (AppPortApi) apiLazy.getValue();
    }

    public final AppPortApi getInstance() {
        return getApi2();
    }

    /** The appPort/... interface (TalneVelApi); getApi2 gives the ams/appPort/... one. */
    public final TalneVelApi getApi() {
        return ApiUtil.INSTANCE.getApi();
    }

}
