package com.talnevel.dzgplus.api.merchant;

import android.content.Context;

import com.talnevel.baselib.net.http.builder.ApiServiceBuilder;
import com.talnevel.dzgplus.global.DzgPlusApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy initializer for the MerchantApi. It needs the application instance, so it must not run
 * before the application exists.
 */
final class ParamServiceFactory extends Lambda implements Function0 {

    public final static ParamServiceFactory instance = new ParamServiceFactory();

    ParamServiceFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return createParamService();
    }

    public final MerchantApi createParamService() {
        return new ApiServiceBuilder((Context) DzgPlusApplication.Companion.getInstance()).create(MerchantApi.class);
    }

}
