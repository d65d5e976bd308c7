package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse;
import com.talnevel.dzgplus.data.response.InformationReturnResponse;
import com.talnevel.dzgplus.data.response.MccResponse;
import com.talnevel.dzgplus.data.response.ScanUploadImageListResponse;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements MccApi through getMccList and getMccDetail. The record, upload and auth methods exist
 * only on this class. All calls share the lifecycle provider passed to the constructor, which is
 * not null-checked.
 */
public final class MerchantInfoApi implements MccApi {
    private final LifecycleProvider<?> lifecycleProvider;

    public MerchantInfoApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void getMccList(String params, ResponseCallback<MccResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // getMccList sends getScanMcc.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getScanMcc(params), this.lifecycleProvider);
        // The cast to HttpRxObserver is checked at run time. If ResultObserver does not implement
        // it, a ClassCastException is thrown here before the request is executed. The same holds
        // for every method in this class.
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver) new ResultObserver("getScanMcc", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    @Override
    public void getMccDetail(String params, ResponseCallback<MccResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // getMccDetail sends getShopReportMcc, a different endpoint from getMccList, though both
        // reply with MccResponse.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getShopReportMcc(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver) new ResultObserver("getShopReportMcc", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void getScanPayReportRecord(String params, ResponseCallback<InformationReturnResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getScanPayReportRecord(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver) new ResultObserver("getScanPayReportRecord", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void businessFillingImageUpload(String params, ResponseCallback<BusinesssFillingUploadPicResponse> response) {
        // Throws on a null argument before any observable is created.
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().businessFillingImageUpload(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver) new ResultObserver("businessFillingImageUpload", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void fourElementAuth(String params, ResponseCallback<BusinesssFillingUploadPicResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        // Reuses BusinesssFillingUploadPicResponse, as do businessFillingImageUpload and
        // uploadMerchantImage, so these three calls share one response shape.
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().fourElementAuth(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver) new ResultObserver("fourElementAuth", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void getWlMerchantImageList(String params, ResponseCallback<ScanUploadImageListResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().getWlMerchantImageList(params), this.lifecycleProvider);
        // The tag "getWlMerchantImageList" matches the ApiProvider method; rename both together.
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver) new ResultObserver("getWlMerchantImageList", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    public void uploadMerchantImage(String params, ResponseCallback<BusinesssFillingUploadPicResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = HttpRxObservable.getObservable(ApiProvider.Companion.getInstance().uploadMerchantImage(params), this.lifecycleProvider);
        RetrofitRequest subscriber = new RetrofitRequest((HttpRxObserver) new ResultObserver("uploadMerchantImage", response), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }
}
