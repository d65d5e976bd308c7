/*
 * Sends the merchant information requests: MCC lookups, report records, merchant image lists,
 * image uploads and a four element check. Each method passes the params built by its caller to the
 * matching ApiUtil.api call and binds the observable to the lifecycleProvider given at
 * construction. It then wraps that in a RetrofitRequest with a tagged UenRxObserverListener and
 * hands it to the HttpManager singleton. The class keeps only the lifecycleProvider, so each
 * request stands on its own.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.BusinesssFillingUploadPicResponse
import com.talnevel.dzgplus.data.response.InformationReturnResponse
import com.talnevel.dzgplus.data.response.MccResponse
import com.talnevel.dzgplus.data.response.ScanUploadImageListResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

class BusinessInformationModel(private val lifecycleProvider: LifecycleProvider<*>?) : IBusinessInformationModel {

    /**
     * getScanMcc and getShopReportMcc both yield MccResponse but call different endpoints, so
     * picking one of them picks the endpoint, not the response type.
     */
    override fun getScanMcc(params: String, response: UenDataResponseListener<MccResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getScanMcc(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getScanMcc", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun getShopReportMcc(params: String, response: UenDataResponseListener<MccResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getShopReportMcc(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getShopReportMcc", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * The result is parsed into InformationReturnResponse, and params go to getScanPayReportRecord
     * unchanged.
     */
    override fun getScanPayReportRecord(params: String, response: UenDataResponseListener<InformationReturnResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getScanPayReportRecord(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getScanPayReportRecord", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun getMerchantImageList(params: String, response: UenDataResponseListener<ScanUploadImageListResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getMerchantImageList(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getMerchantImageList", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * This method and uploadSettleMerchantImage both tag their listener
     * "businessFillingImageUpload", so the tag alone does not show which endpoint a result or
     * error came from.
     */
    override fun uploadMerchantImageFile(params: String, response: UenDataResponseListener<BusinesssFillingUploadPicResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.uploadMerchantImageFile(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("businessFillingImageUpload", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun uploadSettleMerchantImage(params: String, response: UenDataResponseListener<BusinesssFillingUploadPicResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.uploadSettleMerchantImage(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("businessFillingImageUpload", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * Reuses the upload response class BusinesssFillingUploadPicResponse, but unlike the upload
     * methods its listener type is not nullable.
     */
    override fun fourElementAuth(params: String, response: UenDataResponseListener<BusinesssFillingUploadPicResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.fourElementAuth(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("fourElementAuth", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * Works like getMerchantImageList except for the endpoint and a nullable result type, so a
     * null list response can reach the listener.
     */
    override fun getWlMerchantImageList(params: String, response: UenDataResponseListener<ScanUploadImageListResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getWlMerchantImageList(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getWlMerchantImageList", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * Tagged with its own name, unlike the two other upload methods, which share one tag.
     */
    override fun uploadMerchantImage(params: String, response: UenDataResponseListener<BusinesssFillingUploadPicResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.uploadMerchantImage(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("uploadMerchantImage", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }
}
