/*
 * Single shared access point for MerchantApi: ParamServiceFactory creates the service on the first
 * getParamService or getInstance call, and the same object is returned afterwards.
 */
package com.talnevel.dzgplus.api.merchant;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ParamServiceProvider {

    public final static ParamServiceProvider instance = new ParamServiceProvider();

    /** Callers reach the same instance as the Kotlin object (INSTANCE) or companion (Companion). */
    public final static ParamServiceProvider INSTANCE = instance;
    public final static ParamServiceProvider Companion = instance;

    /**
     * LazyKt.lazy with only an initializer is synchronized, so concurrent first calls still build
     * one service.
     */
    private final static Lazy paramService = LazyKt.lazy(ParamServiceFactory.instance);

    private ParamServiceProvider() {

    }

    public final MerchantApi getParamService() {
        return (MerchantApi) paramService.getValue();
    }

    public final MerchantApi getInstance() {
        return getParamService();
    }

}
