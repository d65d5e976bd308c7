package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BankBranchResponse;
import com.talnevel.dzgplus.data.response.BankCardListResponse;
import com.talnevel.dzgplus.data.response.BankInfoResponse;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements BankApi. getUserReceiveCard and getBankBranchList are extra methods outside that
 * interface. Several interface method names do not match the endpoints they call, so go by the
 * ApiProvider call in each body, not by the method name.
 */
public final class BankCardApi implements BankApi {
    private final LifecycleProvider<?> lifecycleProvider;

    public BankCardApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    public void getUserReceiveCard(String params, ResponseCallback<BankCardListResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Same endpoint, tag and response type as WithdrawApi.getUserReceiveCard.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getUserReceiveCard(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("getUserReceiveCard", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getBankInfo(String params, ResponseCallback<BankInfoResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getBankInfo(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("getBankInfo", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getCommonResult(String params, ResponseCallback<CommonBaseResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // getCommonResult sends checkBankCard and replies with CommonBaseResponse.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().checkBankCard(params), this.lifecycleProvider);
        // This method and the four after it reject a null observable here. getBankInfo,
        // getUserReceiveCard and uploadOcrImage pass whatever getObservable returns straight into
        // RetrofitRequest. The message text is only a label for the failed check.
        Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026rams), lifecycleProvider)");
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("checkBankCard", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void getBankBranchList(String params, ResponseCallback<BankBranchResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getBankBranchList(params), this.lifecycleProvider);
        Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026rams), lifecycleProvider)");
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("getBankBranchList", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getCardInfo(String params, ResponseCallback<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // getCardInfo sends receiveCardAdd, and the callback gets a raw String.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().receiveCardAdd(params), this.lifecycleProvider);
        Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026rams), lifecycleProvider)");
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("receiveCardAdd", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getBankName(String params, ResponseCallback<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // getBankName sends receiveCardChange; the String result is whatever that endpoint
        // returns.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().receiveCardChange(params), this.lifecycleProvider);
        Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026rams), lifecycleProvider)");
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("receiveCardChange", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getBranchInfo(String params, ResponseCallback<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // getBranchInfo sends uploadLocation. Branch lists come from getBankBranchList instead.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().uploadLocation(params), this.lifecycleProvider);
        Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026rams), lifecycleProvider)");
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("uploadLocation", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void uploadOcrImage(String params, ResponseCallback<UploadOcrImageResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        // The parameter is named listener, and the check message uses the same name so a null
        // failure points at it. Keep the two matched on rename.
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().uploadOcrImage(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("uploadOcrImage", listener), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }
}
