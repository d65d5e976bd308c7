/*
 * Wraps the server calls for card, picture and face authentication. Each method forwards the
 * params string built by its caller to the ApiUtil.api call of the same name and binds the
 * observable to the lifecycleProvider. It then wraps that in a UenRxObserverListener tagged with a
 * name and passes the request to the HttpManager singleton. No method returns anything, so every
 * result reaches the caller through its listener. The class keeps only the lifecycleProvider
 * between calls.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse
import com.talnevel.dzgplus.data.response.BankCardRecordResponse
import com.talnevel.dzgplus.data.response.CardAuthOcrResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

class AuthModel(private val lifecycleProvider: LifecycleProvider<*>?) : IAuthModel {

    /**
     * The listener is typed on String, so the result arrives as a plain string and not as a parsed
     * response class. realNameAuth and cardAuthQuickPay are typed the same way.
     */
    override fun uploadBankCardImage(params: String, response: UenDataResponseListener<String>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.uploadBankCardImage(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("uploadBankCardImage", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * The listener's type argument is nullable, which lets a null result be handed to it, so
     * callers should check before using the value.
     */
    override fun uploadAuthPic(params: String, response: UenDataResponseListener<AuthUploadPicResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.uploadAuthPic(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("uploadAuthPic", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun realNameAuth(params: String, response: UenDataResponseListener<String>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.realNameAuth(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("realNameAuth", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun cardAuthGetBankName(params: String, response: UenDataResponseListener<CardAuthOcrResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.cardAuthGetBankName(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("cardAuthGetBankName", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun cardAuthQuickPay(params: String, response: UenDataResponseListener<String>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.cardAuthQuickPay(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("cardAuthQuickPay", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * Follows the same path as cardAuthQuickPay, but the result is parsed into
     * BankCardRecordResponse instead of a String.
     */
    override fun cardAuthQuickPayRecord(params: String, response: UenDataResponseListener<BankCardRecordResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.cardAuthQuickPayRecord(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("cardAuthQuickPayRecord", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * The tag given to UenRxObserverListener is "switchOCRStatus", not the method name, so
     * anything that looks for this request by its tag must use that string.
     */
    override fun faceAuthedOpen(params: String, response: UenDataResponseListener<AuthFaceStatusResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.faceAuthedOpen(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("switchOCRStatus", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }
}
