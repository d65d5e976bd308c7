package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse;
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse;
import com.talnevel.dzgplus.data.response.BankCardRecordResponse;
import com.talnevel.dzgplus.data.response.CardAuthOcrResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements AuthApi, but uploadAuthPic and cardAuthQuickPayRecord are extra public methods
 * reachable only through this concrete type. Each method runs the same steps in order: null-check
 * both arguments, build the observable bound to the lifecycle provider, wrap it with a tagged
 * ResultObserver, then pass it to the shared executor.
 */
public final class BankCardAuthApi implements AuthApi {
    private final LifecycleProvider<?> lifecycleProvider;

    public BankCardAuthApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void getAuthFaceImage(String params, ResponseCallback<String> response) {
        // Both checks throw before any observable is built, so a null argument never reaches the
        // request layer.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Despite the interface name, this sends uploadBankCardImage, and the callback receives a
        // plain String.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().uploadBankCardImage(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("uploadBankCardImage", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void uploadAuthPic(String params, ResponseCallback<AuthUploadPicResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().uploadAuthPic(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("uploadAuthPic", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getAuthFaceVideo(String params, ResponseCallback<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Sends realNameAuth, whatever the method name suggests.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().realNameAuth(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("realNameAuth", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getCardAuthOcr(String params, ResponseCallback<CardAuthOcrResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Sends cardAuthGetBankName, and the caller receives a CardAuthOcrResponse.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().cardAuthGetBankName(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("cardAuthGetBankName", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getAuthFaceCode(String params, ResponseCallback<String> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Sends cardAuthQuickPay.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().cardAuthQuickPay(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("cardAuthQuickPay", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void cardAuthQuickPayRecord(String params, ResponseCallback<BankCardRecordResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().cardAuthQuickPayRecord(params), this.lifecycleProvider);
        // The tag string matches the ApiProvider method name, as in every method here.
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("cardAuthQuickPayRecord", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getAuthFaceStatus(String params, ResponseCallback<AuthFaceStatusResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Sends switchOCRStatus, so the face status result comes from that endpoint.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().switchOCRStatus(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver("switchOCRStatus", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }
}
