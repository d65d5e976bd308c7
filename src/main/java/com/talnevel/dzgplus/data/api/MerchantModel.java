package com.talnevel.dzgplus.data.api;

import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BuySecurityResponse;
import com.talnevel.dzgplus.data.response.MerchantInfo2Response;

import com.trello.rxlifecycle2.LifecycleProvider;

/**
 * Security purchase and merchant queries. Each call returns at once and reports to the listener
 * asynchronously.
 */
public final class MerchantModel implements SecurityApi {
    private final LifecycleProvider<?> lifecycleProvider;

    @Override
    public void buySecurity(String tradamount, String shopId, String odName, ResponseCallback<BuySecurityResponse> listener) {
        String reqString = ParamServiceProvider.Companion.getParamService().buildBuySecurityParams(tradamount, shopId, odName);
        io.reactivex.Observable request = ApiProvider.Companion.getApi().buySecurityService(reqString);
        // Always bound to the provider with no null check, unlike queryMerchantInfo2 below.
        io.reactivex.Observable observable = HttpRxObservable.getObservable(request, this.lifecycleProvider);
        // The string is the label ResultObserver receives for this call.
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("buySecurityService", listener), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void queryMerchantInfo2(String tranCode, String code, String shopId, String selectFlag, String tradeType, ResponseCallback<MerchantInfo2Response> listener) {
        String reqString = ParamServiceProvider.Companion.getParamService().buildUpdateMerchantsParams(tranCode, code, shopId, selectFlag, tradeType);
        io.reactivex.Observable request = ApiProvider.Companion.getApi().updateMerchants(reqString);
        // With no provider the request is not tied to any lifecycle and runs until it completes or
        // fails.
        io.reactivex.Observable observable = lifecycleProvider != null ?
                HttpRxObservable.getObservable(request, this.lifecycleProvider) : HttpRxObservable.getObservable(request);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("updateMerchants", listener), observable);
        HttpConfigHolder.getInstance().execute(subscriber);

    }

    public MerchantModel(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }
}
