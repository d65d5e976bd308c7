package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse;
import com.talnevel.dzgplus.data.response.BusinessFillingReportResponse;
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse;
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse;
import com.talnevel.dzgplus.data.response.CommonBaseResponse;
import com.talnevel.dzgplus.data.response.FastInMerchantQuotaResponse;
import com.talnevel.dzgplus.data.response.FlashPayResponse;
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse;
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse;
import com.talnevel.dzgplus.data.response.ShopInfoResponse;
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse;
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse;
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse;
import com.talnevel.dzgplus.data.response.WhiteStatusResponse;

import io.reactivex.Observable;

/**
 * Shop-related requests. Every method follows the same three steps: get the endpoint's Observable
 * from getApi2(), bind it to this instance's lifecycle, then hand a RetrofitRequest to the
 * shared HttpConfigHolder to run. Results and errors reach the caller only through the
 * ResponseCallback.
 */
public final class ShopServiceImpl implements ShopModel {

    /**
     * Shared by every request made through this instance, so all of them are bound to the same
     * lifecycle.
     */
    private final LifecycleProvider<?> lifecycle;

    /**
     * The lifecycle is passed as given, so it must belong to the screen or component whose
     * requests this instance serves.
     */
    public ShopServiceImpl(LifecycleProvider<?> lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public void perfectShopInfo(String params, ResponseCallback<String> response) {
        // Binding to the lifecycle happens before the subscriber is built, so every request is
        // tied to the lifecycle given at construction.
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().perfectShopInfo(params), lifecycle);
        // The string passed to ResultObserver is this request's tag; each method supplies its own,
        // and the callback's type parameter must match the response type the endpoint returns.
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("zgbPerfectShopInfo",response), execute);
        // Nothing is sent before this call; the request runs through the holder's single shared
        // instance.
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    /**
     * Delivers the parsed ShopInfoResponse rather than raw text.
     */
    @Override
    public void queryShopInfo(String params, ResponseCallback<ShopInfoResponse> response) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getShopInfo(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("getShopInfo",response), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    @Override
    public void queryShopMembersState(String params, ResponseCallback<ShopMembersStateResponse> response) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getShopMembersState(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("getShopMembersState",response), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    /**
     * Returns the structured address, while queryShopAddressText returns the same endpoint family
     * as a plain String.
     */
    @Override
    public void queryShopAddress(String params, ResponseCallback<ShopRegisterAddressResponse> response) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getShopAddress(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("getShopAddress",response), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    /**
     * Uses the tag "getShopAddress", the same tag passed by queryShopAddress.
     */
    @Override
    public void queryShopAddressText(String params, ResponseCallback<String> response) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getShopAddressText(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("getShopAddress",response), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    @Override
    public void queryInsuranceChannels(String params, ResponseCallback<InsuranceChannelResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getInsuranceChannelList(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("insuranceChannelList",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }
    /**
     * The callback receives a FlashPayResponse.
     */
    @Override
    public void queryYsfConfig(String params, ResponseCallback<FlashPayResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getYsfConfig(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("getYsfconfig",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    @Override
    public void bindOneClickCard(String params, ResponseCallback<String> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().oneClickCardBinding(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("oneClickCardBinding",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    /**
     * Text part of the business filing; images go through the two upload methods below.
     */
    @Override
    public void submitBusinessFillingText(String params, ResponseCallback<BusinessFillingReportResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().submitBusinessFillingText(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("businessFillingTextSubmit",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    @Override
    public void queryBusinessFillingStatus(String params, ResponseCallback<BusinessFillingStatusResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getBusinessFillingStatus(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("businessFillingStatus",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    /**
     * Uploads one filing image; both upload methods deliver a BusinesssFillingUploadPicResponse.
     */
    public void uploadBusinessFillingImage(String params, ResponseCallback<BusinesssFillingUploadPicResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().uploadBusinessFillingImage(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("businessFillingImageUpload",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    /**
     * Same response type as the single-image upload, but a different endpoint and tag.
     */
    public void uploadAllBusinessFillingImages(String params, ResponseCallback<BusinesssFillingUploadPicResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().uploadAllBusinessFillingImages(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("businessFillingImageUploadAll",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    /**
     * queryFaceAuthStatus, checkFaceAuthed, switchOcrOpenFaceClose and saveShopOcrInfo all deliver
     * an AuthFaceStatusResponse, so one callback type can serve all four.
     */
    @Override
    public void queryFaceAuthStatus(String params, ResponseCallback<AuthFaceStatusResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getFaceAuthStatus(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("getFaceAuthStatus",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    @Override
    public void checkFaceAuthed(String params, ResponseCallback<AuthFaceStatusResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().checkFaceAuthed(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("checkFaceAuthed",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }
    @Override
    public void uploadOcrImage(String params, ResponseCallback<UploadOcrImageResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().uploadOcrImage(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("uploadOcrImage",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    @Override
    public void switchOcrOpenFaceClose(String params, ResponseCallback<AuthFaceStatusResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().switchOcrOpenAndFaceClose(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("ocrOpenAndFaceCloseSwitch",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }
    @Override
    public void saveShopOcrInfo(String params, ResponseCallback<AuthFaceStatusResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().saveShopOcrInfo(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("saveShopOCRInfo",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);
    }

    /**
     * The callback receives a ShopDepositStateResponse.
     */
    @Override
    public void queryShopDepositState(String params, ResponseCallback<ShopDepositStateResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getShopDepositState(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("shopDepositState",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);

    }

    /**
     * The callback receives the result as a plain String.
     */
    @Override
    public void uploadFaceVideo(String params, ResponseCallback<String> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().uploadFaceVideo(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("uploadFaceVideo",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);

    }

    /**
     * The callback receives a CommonBaseResponse rather than a dedicated type.
     */
    @Override
    public void saveIdCard(String params, ResponseCallback<CommonBaseResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().saveIdCard(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("saveIdCard",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);

    }

    /**
     * The callback receives the result as a plain String.
     */
    @Override
    public void supplementShopFastIn(String params, ResponseCallback<String> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().shopFastInSupplement(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("shopFastInSupplement",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);

    }

    @Override
    public void queryFastInMerchantQuota(String params, ResponseCallback<FastInMerchantQuotaResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getFastInMerchantQuota(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("getFastInMerchantQuota",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);

    }

    @Override
    public void queryWhiteStatus(String params, ResponseCallback<WhiteStatusResponse> listener) {
        Observable execute = HttpRxObservable.withLifecycle(ApiProvider.Companion.getApi2().getWhiteStatus(params), lifecycle);
        RetrofitRequest requestSubscriber = new RetrofitRequest<>(new ResultObserver<>("getWhiteStatus",listener), execute);
        HttpConfigHolder.getInstance().execute(requestSubscriber);

    }
}
