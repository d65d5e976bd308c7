package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse;
import com.talnevel.dzgplus.data.response.IndustryListResponse;
import com.talnevel.dzgplus.data.response.MerchantRateResponse;

/**
 * Merchant rate, industry list, trade order and activity status requests. Results go to the
 * listener asynchronously.
 */
public final class OrderModel implements MerchantApi {
    private final String TAG;

    @Override
    public void getMerchantRate(String tranCode, String shopId, ResponseCallback<MerchantRateResponse> listener) {
        String reqString = ParamServiceProvider.Companion.getParamService().buildMerchantRateParams(tranCode, shopId);
        io.reactivex.Observable request = ApiProvider.Companion.getApi().merchantRate(reqString);
        // A null provider gives an unbound request; otherwise the request follows the provider's
        // lifecycle.
        io.reactivex.Observable observable = (io.reactivex.Observable)(this.lifecycleProvider != null ?
                HttpRxObservable.getObservable(request, this.lifecycleProvider) : HttpRxObservable.getObservable(request));
        // The label is "OrderModelmerchantRate"; the prefix and name are joined with no separator.
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver)(new ResultObserver(TAG + "merchantRate", listener)), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getIndustryList(String shopId, ResponseCallback<IndustryListResponse> listener) {
        // Request params are built from the shop id alone.
        String reqString = ParamServiceProvider.Companion.getParamService().buildIndustryListParams(shopId);
        io.reactivex.Observable request = ApiProvider.Companion.getApi().getIndustryList(reqString);
        io.reactivex.Observable observable = (io.reactivex.Observable)(this.lifecycleProvider != null ?
                HttpRxObservable.getObservable(request, this.lifecycleProvider) : HttpRxObservable.getObservable(request));
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver)(new ResultObserver(TAG + "getIndustryList", listener)), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    /**
     * Despite its name, this sends trade-order params to generateOrder and is labelled
     * "tradeOrder".
     */
    @Override
    public void updateMerchantInfo(String tradeAmount, String phoneNumber, String tradeType, String ins, ResponseCallback<String> listener) {
        String reqString = ParamServiceProvider.Companion.getParamService().buildTradeOrderParams(tradeAmount, phoneNumber, tradeType, ins);
        io.reactivex.Observable request = ApiProvider.Companion.getApi().generateOrder(reqString);
        io.reactivex.Observable observable = (io.reactivex.Observable)(this.lifecycleProvider != null ?
                HttpRxObservable.getObservable(request, this.lifecycleProvider) : HttpRxObservable.getObservable(request));
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver)(new ResultObserver(TAG + "tradeOrder", listener)), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getDealActivityInfo(String params, ResponseCallback<DealActivityInfoResponse> response) {
        // Params go out prebuilt. The provider is used with no null check, and the label has no
        // class prefix.
        io.reactivex.Observable request = ApiProvider.Companion.getApi().terminalActivityStatus(params);
        io.reactivex.Observable observable = HttpRxObservable.getObservable(request, this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("terminalActivityStatus", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public OrderModel(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
        // The prefix for every label except terminalActivityStatus.
        this.TAG = "OrderModel";
    }

    private final LifecycleProvider<?> lifecycleProvider;
}
