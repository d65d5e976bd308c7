/*
 * Kotlin no-argument function object whose invoke builds the AppPortApi Retrofit service from the
 * shared HttpConfigHolder Retrofit instance.
 */
package com.talnevel.dzgplus.api;

import com.talnevel.baselib.net.config.HttpConfigHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ApiFactory extends Lambda implements Function0 {

    public final static ApiFactory instance = new ApiFactory();

    ApiFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return createApi();
    }

    public final AppPortApi createApi() {
        return HttpConfigHolder.getInstance().getRetrofit().create(AppPortApi.class);

    }

}
