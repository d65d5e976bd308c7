package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BankCardListResponse;
import com.talnevel.dzgplus.data.response.CombineHistoryResponse;
import com.talnevel.dzgplus.data.response.WithdrawAmountResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Withdrawal calls: history list, withdrawable amount, receive cards and the withdraw request
 * itself. This class implements no interface. Each call is tied to the lifecycle provider given at
 * construction.
 */
public final class WithdrawApi {
    private final LifecycleProvider<?> lifecycleProvider;

    public WithdrawApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public void getShopWithdrawList(String params, ResponseCallback<CombineHistoryResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getShopWithdrawList(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("getShopWithdrawList", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void getCanShopWithdraw(String params, ResponseCallback<WithdrawAmountResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getCanShopWithdraw(params), this.lifecycleProvider);
        // The tag matches the ApiProvider method name.
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("getCanShopWithdraw", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void getUserReceiveCard(String params, ResponseCallback<BankCardListResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Duplicates BankCardApi.getUserReceiveCard with the same endpoint, tag and response type;
        // change both together.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getUserReceiveCard(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("getUserReceiveCard", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void withdraw(String params, ResponseCallback<String> response) {
        // Null arguments throw here, so no withdraw request is built from a missing params string.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // The withdraw result arrives as a raw String, not as a typed response like the other
        // three calls.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().withdraw(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("withdraw", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }
}
