package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.RegisterImageResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;

import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shop image requests. Each sends params unchanged and reports its result through ResultObserver.
 */
public final class ShopImageService {

    private final LifecycleProvider<?> lifecycleProvider;


    //获取商户报件影像资料类型列表
    public void getShopReportImgTypes(String params, ResponseCallback<RegisterImageResponse> response) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = null;

        // A null lifecycleProvider falls back to the overload without a provider. uploadOcrImage
        // and saveShopImage pass the field as is.
        if (lifecycleProvider != null) {
            observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().getShopReportImgTypeList(params),
                    this.lifecycleProvider);
            // Throws if getObservable returns null, before any request is executed.
            Intrinsics.checkExpressionValueIsNotNull(observable,
                    "HttpRxObservable.getObse\u2026cleProvider\n            )");
        } else {
            Observable imgTypeList = ApiProvider.INSTANCE.getApi2().getShopReportImgTypeList(params);

            observable = HttpRxObservable.getObservable(imgTypeList);
            Intrinsics.checkExpressionValueIsNotNull(observable,
                    "HttpRxObservable.getObse\u2026eportImgTypeList(params))");
        }
        // The tag matches the API method name, getShopReportImgTypeList, not this method's name.
        ResultObserver resultObserver = new ResultObserver("getShopReportImgTypeList", response);

        RetrofitRequest mRequestCallback = new RetrofitRequest<RegisterImageResponse>((HttpRxObserver) resultObserver, observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);

    }

    //OCR
    public void uploadOcrImage(String params, ResponseCallback<UploadOcrImageResponse> listener) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Observable observable = ApiProvider.INSTANCE.getApi2().uploadOcrImage(params);
        observable = HttpRxObservable.getObservable(observable, this.lifecycleProvider);

        // Tag "uploadOcrImage" identifies this request to ResultObserver.
        ResultObserver resultObserver = new ResultObserver("uploadOcrImage", listener);
        RetrofitRequest mRequestCallback = new RetrofitRequest<UploadOcrImageResponse>((HttpRxObserver) resultObserver,
                (Observable) observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);

    }

    //影像上传
    public void saveShopImage(String params, ResponseCallback<String> response) {

        Intrinsics.checkParameterIsNotNull(params, "params");
        Intrinsics.checkParameterIsNotNull(response, "response");
        Observable observable = ApiProvider.INSTANCE.getApi2().saveShopImg(params);
        observable = HttpRxObservable.getObservable(observable, this.lifecycleProvider);

        // The tag follows the API method saveShopImg, not this method's name.
        ResultObserver resultObserver = new ResultObserver("saveShopImg", response);
        RetrofitRequest mRequestCallback = new RetrofitRequest<String>((HttpRxObserver) resultObserver,
                (Observable) observable);
        HttpConfigHolder.getInstance().execute(mRequestCallback);
    }


    /**
     * Accepts a null provider; only getShopReportImgTypes branches on it.
     */
    public ShopImageService(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }
}
