package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.LotteryTicketResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wrapper for the lottery ticket request. Every call is tied to the lifecycle provider given at
 * construction, which is stored as given and never null-checked.
 */
public final class LotteryTicketApi {
    private final LifecycleProvider<?> lifecycleProvider;

    public LotteryTicketApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public void getTicketId(String params, ResponseCallback<LotteryTicketResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getTicketId(params), this.lifecycleProvider);
        // The tag "getTicketId" mirrors the ApiProvider call above; rename them together.
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("getTicketId", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }
}
