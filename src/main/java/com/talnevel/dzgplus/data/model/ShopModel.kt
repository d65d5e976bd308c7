/*
 * Sends backend requests through ApiUtil.api, one method per endpoint, and every method takes the
 * same three steps. Each builds an observable from the API call plus the shared lifecycle
 * provider, then wraps it in a RetrofitRequest with a UenRxObserverListener around the caller's
 * listener, then hands that request to the HttpManager singleton. Methods return nothing, so
 * outcomes reach callers only through the listener. The only state is the nullable lifecycle
 * provider fixed at construction, and no method depends on another or on call order.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse
import com.talnevel.dzgplus.data.response.BusinessFillingReportResponse
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.FlashPayResponse
import com.talnevel.dzgplus.data.response.InsuranceChannelResponse
import com.talnevel.dzgplus.data.response.RedPacketStatusResponse
import com.talnevel.dzgplus.data.response.RegionInfoResponse
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse
import com.talnevel.dzgplus.data.response.ShopInfoResponse
import com.talnevel.dzgplus.data.response.ShopMembersStateResponse
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * Holds no per-call state; the same lifecycleProvider, which may be null, is handed to every
 * observable, so all requests share whatever lifecycle binding it provides.
 */
class ShopModel(private val lifecycleProvider: LifecycleProvider<*>?) : IShopModel {
    /**
     * params goes to the endpoint unchanged; nothing here checks or encodes it, so an empty or
     * malformed string reaches the API call as is.
     */
    override fun getScanRegionInfo(params: String, response: UenDataResponseListener<RegionInfoResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
                    .getScanProvince(params), lifecycleProvider)
        // The cast to HttpRxObserver<Any> is unchecked because generic types are erased at
        // runtime, so a listener whose type parameter does not match what the endpoint yields is
        // not caught at this line.
        val request = RetrofitRequest(UenRxObserverListener("getScanProvince",
                response) as HttpRxObserver<Any>,httpRxObservable)
        // This class keeps no handle to the request once it is passed on, so it offers no way to
        // cancel or retry it.
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * Differs from getScanRegionInfo only in endpoint, observer label and in letting the listener
     * accept a null RegionInfoResponse.
     */
    override fun getRegionInfo(params: String, response: UenDataResponseListener<RegionInfoResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .getRegionInfo(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("getRegionInfo",
            response) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * The listener is typed String rather than a response model, so whatever the observer delivers
     * for this endpoint must fit a String.
     */
    override fun zgbPerfectShopInfo(params: String, response: UenDataResponseListener<String?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .zgbPerfectShopInfo(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("zgbPerfectShopInfo",
            response) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * Same wiring as the region lookups; here the observer label matches the method name.
     */
    override fun getShopInfo(params: String, response: UenDataResponseListener<ShopInfoResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
                .getShopInfo(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("getShopInfo",
                response) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /*
    * 获取商户成员状态
    * */
    override fun getShopMembersState(params: String, response: UenDataResponseListener<ShopMembersStateResponse>) {
        // The observer label is the method name while the endpoint called is shopMembersState, so
        // the label and the API method name differ when tracing this call.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.shopMembersState(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("getShopMembersState",
            response) as HttpRxObserver<Any>, httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun getShopAddress(params: String, response: UenDataResponseListener<ShopRegisterAddressResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .getShopAddress(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("getShopAddress",
            response) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * Sends params to the shopTradeAddress endpoint and reports the result to a String listener.
     */
    override fun updateShopLocationAddress(params: String, response: UenDataResponseListener<String?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .shopTradeAddress(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("getShopAddress",
            response) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * From here on the callback parameter is named listener instead of response; the wiring is
     * unchanged.
     */
    override fun insuranceChannelList(params: String,
        listener: UenDataResponseListener<InsuranceChannelResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .insuranceChannelList(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("insuranceChannelList",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /*
    * 闪付开通-状态判断
    * */
    override fun flashPayShow(params: String, listener: UenDataResponseListener<FlashPayResponse>) {
        // The observer label, getYsfconfig, names the endpoint rather than this method.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .getYsfconfig(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("getYsfconfig",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /*
    * 闪付开通-一键绑卡
    * */
    override fun flashPaySubmit(params: String, listener: UenDataResponseListener<String>) {
        // Calls oneClickCardBinding, and the observer label follows that endpoint name rather than
        // the method name.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .oneClickCardBinding(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("oneClickCardBinding",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /*
    * 红包码状态查询
    * */
    override fun redPacketStatus(params: String, listener: UenDataResponseListener<RedPacketStatusResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .redPacketStatus(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("redPacketStatus",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * Only the text part is sent here; params is the sole payload and the listener accepts a
     * nullable report response.
     */
    override fun businessFillingTextSubmit(params: String,
                                           listener: UenDataResponseListener<BusinessFillingReportResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
                .businessFillingText(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("businessFillingTextSubmit",
                listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /*
    *入网状态查询
    * */
    override fun businessFillingStatus(params: String,
        listener: UenDataResponseListener<BusinessFillingStatusResponse?>) {
        // A query built exactly like the submissions: only params is sent and the listener accepts
        // a nullable status response.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .businessFillingStatus(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("businessFillingStatus",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /*
    *入网图片上传
    * */
    override fun businessFillingImageUpload(params: String,
        listener: UenDataResponseListener<BusinesssFillingUploadPicResponse?>) {
        // Both image upload methods deliver a BusinesssFillingUploadPicResponse but call different
        // endpoints: this one businessFillingImageUpload, the next
        // businessFillingUpdateImagesReport.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .businessFillingImageUpload(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("businessFillingImageUpload",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)
    }

    //des: 入网图片上传，全部插入修改
    override fun businessFillingImageUploadAll(
        params: String,
        listener: UenDataResponseListener<BusinesssFillingUploadPicResponse?>
    ) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .businessFillingUpdateImagesReport(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("businessFillingImageUploadAll",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)
    }

    // 与 businessFillingImageUploadAll 使用同一个接口
    override fun checkTokenID(
        params: String,
        listener: UenDataResponseListener<String>
    ) {
        // Besides the endpoint, it also reuses the businessFillingImageUploadAll observer label;
        // only the listener's declared type, String, differs, so anything keyed on the label
        // cannot tell the two calls apart.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .businessFillingUpdateImagesReport(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("businessFillingImageUploadAll",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)
    }

    /*
    *des: 获取人脸认证开通标志
    * */
    override fun getFaceAuthStatus(params: String,
        listener: UenDataResponseListener<AuthFaceStatusResponse>) {
        // getFaceAuthStatus, checkFaceAuthed, ocrOpenAndFaceCloseSwitch and saveShopOCRInfo all
        // report through AuthFaceStatusResponse listeners; only this one declares the response
        // non-nullable.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .getFaceAuthedStatus(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("getFaceAuthStatus",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)
    }

    /*
    *des: 人脸认证查验
    * */
    override fun checkFaceAuthed(params: String,listener: UenDataResponseListener<AuthFaceStatusResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .checkFaceAuthed(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("checkFaceAuthed",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)
    }

    /*
    *des:OCR图片上传
    * */
    override fun uploadOcrImage(params: String,listener: UenDataResponseListener<UploadOcrImageResponse?>) {
        // Any image data has to travel inside the params string; there is no multipart or file
        // argument here.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .uploadOcrImage(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("uploadOcrImage",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)
    }

    /*
    * des:OCR开关与人脸识别开关查询
    * */
    override fun ocrOpenAndFaceCloseSwitch(params: String,
        listener: UenDataResponseListener<AuthFaceStatusResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .ocrOpenAndFaceCloseSwitch(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("ocrOpenAndFaceCloseSwitch",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)
    }

    /*
   * 保存商户OCR信息
   * */
    override fun saveShopOCRInfo(params: String,listener: UenDataResponseListener<AuthFaceStatusResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .saveShopOCRInfo(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("saveShopOCRInfo",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)

    }

    // 查询商户押金状态
    override fun baiDuVoice(params: String,listener: UenDataResponseListener<ShopDepositStateResponse?>) {

            // Observer label and endpoint here are both shopDepositState.
            val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
                .shopDepositState(params), lifecycleProvider)
            val renponse = RetrofitRequest(UenRxObserverListener("shopDepositState",
                listener) as HttpRxObserver<Any>,httpRxObservable)
            HttpManager.getInstance().doHttpDeal(renponse)
        }

    /*
   * 人脸识别
   * 上传人脸视频
   * */
    override fun uploadFaceVideo(params: String,listener: UenDataResponseListener<String?>) {
        // As with uploadOcrImage, the video content has to be carried in params, the only
        // argument.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .uploadFaceVideo(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("uploadFaceVideo",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)
    }

    //保存身份证信息
    override fun saveIdCard(params: String, listener: UenDataResponseListener<CommonBaseResponse?>) {
        // The listener receives CommonBaseResponse, and this is the only method here typed with
        // that model.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api
            .saveIdCard(params), lifecycleProvider)
        val renponse = RetrofitRequest(UenRxObserverListener("saveIdCard",
            listener) as HttpRxObserver<Any>,httpRxObservable)
        HttpManager.getInstance().doHttpDeal(renponse)
    }

}
