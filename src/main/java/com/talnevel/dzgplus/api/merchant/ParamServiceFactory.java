package com.talnevel.dzgplus.api.merchant;

import android.content.Context;

import com.talnevel.baselib.net.retrofit.HttpManager;
import com.talnevel.baselib.net.retrofit.uenrequest.UenRequest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy initializer for the MerchantApi. It needs the context given to HttpManager.init, so it must
 * not run before that.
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
        return new UenRequest(HttpManager.getContext()).create(MerchantApi.class);
    }

}
