/*
 * Issues the deal-related requests: history, terminal activity status, detail, data recharge list
 * and image status. Each method hands its params string unchanged to the ApiUtil.api method of the
 * same name. It wraps the call with the model's lifecycleProvider through HttpRxObservable and
 * submits it to the shared HttpManager in a RetrofitRequest. A UenRxObserverListener pairs a
 * method-name tag with the caller's listener. Every method returns Unit, so results come back only
 * through that listener. The nullable provider is the only shared state, and calls are independent
 * of one another.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.DataRechargeResponse
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.dzgplus.data.response.DealDetailResponse
import com.talnevel.dzgplus.data.response.DealHistoryResponse
import com.talnevel.dzgplus.data.response.ImgStatusResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * The constructor stores only the optional lifecycle provider, so a DealModel is cheap to create
 * per screen and carries no cached results.
 */
class DealModel(private val lifecycleProvider: LifecycleProvider<*>?) : IDealModel {

    /**
     * Listeners in this class use non-null type arguments, unlike some in DayBookModel and
     * CardModel.
     */
    override fun getDealHistory(params: String, response: UenDataResponseListener<DealHistoryResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getDealHistory(params), lifecycleProvider)
        val vCache = UenRxObserverListener<DealHistoryResponse>("getDealHistory",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * Its listener receives a DealActivityInfoResponse, a type named differently from the API
     * method it calls.
     */
    override fun terminalActivityStatus(params: String, response: UenDataResponseListener<DealActivityInfoResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.terminalActivityStatus(params), lifecycleProvider)
        val vCache = UenRxObserverListener<DealActivityInfoResponse>("terminalActivityStatus",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    override fun getDealDetail(params: String, response: UenDataResponseListener<DealDetailResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getDealDetail(params), lifecycleProvider)
        val vCache = UenRxObserverListener<DealDetailResponse>("getDealDetail",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * As in every method here, the tag string matches the method name exactly.
     */
    override fun getDataRechargeList(params: String, response: UenDataResponseListener<DataRechargeResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getDataRechargeList(params), lifecycleProvider)
        val vCache = UenRxObserverListener<DataRechargeResponse>("getDataRechargeList",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * Same four steps as above: build the API call, wrap it with the provider, attach the tagged
     * listener, and submit it to HttpManager.
     */
    override fun getImgStatus(params: String, response: UenDataResponseListener<ImgStatusResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getImgStatus(params), lifecycleProvider)
        val vCache = UenRxObserverListener<ImgStatusResponse>("getImgStatus",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }
}
