/*
 * Sends five points and red-packet queries to the server through one shared pipeline. The params
 * string goes to an endpoint on ApiProvider's getApi2() service, and HttpRxObservable wraps the
 * resulting Observable together with the lifecycle provider held since construction. A
 * ResultObserver bound to the caller's ResponseCallback is created, and both are packed into a
 * RetrofitRequest that is handed to the HttpConfigHolder singleton. Every method returns right
 * away, and results arrive only through the callback. The lifecycle provider is the one piece of
 * shared state, and every request reads it.
 */
package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.DeductionDetailListResponse;
import com.talnevel.dzgplus.data.response.IntegralResponse;
import com.talnevel.dzgplus.data.response.RedPacketListResponse;
import com.talnevel.dzgplus.data.response.RulesResponse;
import com.talnevel.dzgplus.data.response.SelectMerScoreDetailListResponse;

import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Calling points api
 */
public final class PointsRequestImpl implements PointsRequest, ScoreApi {

    /**
     * Given once in the constructor and passed to every HttpRxObservable.getObservable call. There
     * is no null branch here, so whatever was passed in, null included, reaches getObservable
     * unchanged.
     */
    private final LifecycleProvider<?> lifecycleProvider;


    @Override
    public  void getRedPacketList(String params, ResponseCallback<RedPacketListResponse> response) {
        // Both arguments are checked before any request is built, so a null params or callback
        // throws here and nothing is sent.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        Observable observable = ApiProvider.INSTANCE.getApi2().getRedPacketList(params);
        // Reassigning keeps only the wrapped stream, and that is the one given to RetrofitRequest
        // below.
        observable = HttpRxObservable.getObservable(observable, this.lifecycleProvider);

        // The first argument is a per-method string tag ("redPacketList" here), and each method in
        // this class uses a different one. The callback is the only way the caller receives the
        // result.
        ResultObserver resultObserver = new ResultObserver("redPacketList", response);
        RetrofitRequest mRequestCallback = new RetrofitRequest<RedPacketListResponse>((HttpRxObserver) resultObserver,
                (Observable) observable);
        // Execution is delegated to the HttpConfigHolder singleton, so the method returns before
        // any response exists.
        HttpConfigHolder.getInstance().execute(mRequestCallback);
    }

    @Override
    public  void getDeductionDetailList(String params, ResponseCallback<DeductionDetailListResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        Observable observable = ApiProvider.INSTANCE.getApi2().getDeductionDetailList(params);
        observable = HttpRxObservable.getObservable(observable, this.lifecycleProvider);

        ResultObserver resultObserver = new ResultObserver("detailList", response);
        RetrofitRequest mRequestCallback = new RetrofitRequest<DeductionDetailListResponse>((HttpRxObserver) resultObserver,
                (Observable) observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);
    }

    @Override
    public  void getIntegral(String params, ResponseCallback<IntegralResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        // The method name and the endpoint differ: getIntegral calls getMerScoreInfo and tags its
        // observer "selectMerScoreInfo".
        Observable observable = ApiProvider.INSTANCE.getApi2().getMerScoreInfo(params);
        observable = HttpRxObservable.getObservable(observable, this.lifecycleProvider);

        ResultObserver resultObserver = new ResultObserver("selectMerScoreInfo", response);
        RetrofitRequest mRequestCallback = new RetrofitRequest<IntegralResponse>((HttpRxObserver) resultObserver,
                (Observable) observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);
    }

    @Override
    public  void getSelectMerScoreDetailList(String params, ResponseCallback<SelectMerScoreDetailListResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        // Same pipeline as getIntegral, against getMerScoreDetailList, with the tag
        // "selectMerScoreDetailList".
        Observable observable = ApiProvider.INSTANCE.getApi2().getMerScoreDetailList(params);
        observable = HttpRxObservable.getObservable(observable, this.lifecycleProvider);

        ResultObserver resultObserver = new ResultObserver("selectMerScoreDetailList", response);
        RetrofitRequest mRequestCallback = new RetrofitRequest<SelectMerScoreDetailListResponse>((HttpRxObserver) resultObserver,
                (Observable) observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);
    }

    @Override
    public  void getRules(String params, ResponseCallback<RulesResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");

        // getRules reads from getRulesInfo and tags the observer "selectRulesInfo".
        Observable observable = ApiProvider.INSTANCE.getApi2().getRulesInfo(params);
        observable = HttpRxObservable.getObservable(observable, this.lifecycleProvider);

        ResultObserver resultObserver = new ResultObserver("selectRulesInfo", response);
        RetrofitRequest mRequestCallback = new RetrofitRequest<RulesResponse>((HttpRxObserver) resultObserver,
                (Observable) observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);
    }


    /**
     * The provider is stored as given and shared by all five requests.
     */
    public PointsRequestImpl(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }


}
