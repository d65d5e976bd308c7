/*
 * Turns each bank-card call into an HTTP request run through the shared HttpManager. For every
 * method, the params string goes unchanged to the matching ApiUtil.api method. HttpRxObservable
 * wraps that call together with the model's lifecycleProvider, and a UenRxObserverListener pairs a
 * fixed tag with the caller's listener. The two travel to HttpManager inside one RetrofitRequest.
 * Each method returns Unit, so the caller gets the server's answer only through its listener. The
 * lifecycleProvider set at construction is the only state. It is shared by all requests from one
 * instance and may be null. The class enforces no order among the calls.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.BankBranchResponse
import com.talnevel.dzgplus.data.response.BankCardListResponse
import com.talnevel.dzgplus.data.response.BankIconResponse
import com.talnevel.dzgplus.data.response.BankInfoResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * Every method below passes this one nullable provider to HttpRxObservable. All requests made by
 * one CardModel instance therefore share the same provider, and there is no per-call override.
 */
class CardModel(private val lifecycleProvider: LifecycleProvider<*>?) : ICardModel {
    /**
     * The model builds no request body itself. Whatever the caller puts in params is what the API
     * method receives. The listener's type argument is nullable, so it is declared to accept a
     * null card list.
     */
    override fun getUserReceiveCard(params: String, response: UenDataResponseListener<BankCardListResponse?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getUserReceiveCard(params), lifecycleProvider)
        // The first argument is a fixed string tag equal to the method name. It goes into
        // UenRxObserverListener alongside the caller's listener.
        val vCache = UenRxObserverListener<BankCardListResponse?>("getUserReceiveCard", response)
        // HttpManager.getInstance() returns one shared manager, so requests from this model and
        // from the other models all pass through the same object.
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    override fun getBankInfo(params: String, response: UenDataResponseListener<BankInfoResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getBankInfo(params), lifecycleProvider)
        val vCache = UenRxObserverListener<BankInfoResponse>("getBankInfo", response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    override fun checkBankCard(params: String, response: UenDataResponseListener<CommonBaseResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.checkBankCard(params), lifecycleProvider)
        val vCache = UenRxObserverListener<CommonBaseResponse>("checkBankCard", response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    override fun getBankBranchList(params: String, response: UenDataResponseListener<BankBranchResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getBankBranchList(params), lifecycleProvider)
        val vCache = UenRxObserverListener<BankBranchResponse>("getBankBranchList", response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * Both receiveCardAdd and receiveCardChange report a nullable String rather than a structured
     * response type. The listener sees only a plain string or null.
     */
    override fun receiveCardAdd(params: String, response: UenDataResponseListener<String?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.receiveCardAdd(params), lifecycleProvider)
        val vCache = UenRxObserverListener<String?>("receiveCardAdd",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    override fun receiveCardChange(params: String, response: UenDataResponseListener<String?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.receiveCardChange(params), lifecycleProvider)
        val vCache = UenRxObserverListener<String?>("receiveCardChange",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * Unlike the two methods above, the result type here is a non-null String.
     */
    override fun uploadLocation(params: String, response: UenDataResponseListener<String>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.uploadLocation(params), lifecycleProvider)
        val vCache = UenRxObserverListener<String>("uploadLocation",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    override fun getBankIcon(params: String, response: UenDataResponseListener<BankIconResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getBankIcon(params), lifecycleProvider)
        val vCache = UenRxObserverListener<BankIconResponse>("getBankIcon",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * Here the listener parameter is named listener instead of response, but the steps are the
     * same. The image data must already be carried inside the params string, since that is the
     * only input.
     */
    override fun uploadOcrImage(params: String, listener: UenDataResponseListener<UploadOcrImageResponse?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.uploadOcrImage(params), lifecycleProvider)
        val vCache = UenRxObserverListener<UploadOcrImageResponse?>("uploadOcrImage",listener)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

}
