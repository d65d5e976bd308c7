package com.talnevel.dzgplus.api;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Holds one shared AppPortApi, created on first use and reused after that.
 */
public final class ApiProvider {

    public final static ApiProvider instance = new ApiProvider();

    private final static Lazy apiLazy = LazyKt.lazy(ApiFactory.instance);

    private ApiProvider() {

    }

    public final AppPortApi getApi2() {
        return (AppPortApi) apiLazy.getValue();
    }

}
