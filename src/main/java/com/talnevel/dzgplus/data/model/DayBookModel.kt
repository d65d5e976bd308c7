/*
 * Sends shop bill and withdraw requests through the same pipeline as the other models. Each data
 * string goes to an ApiUtil.api method, which is wrapped with the lifecycleProvider and handed to
 * HttpManager together with a tagged UenRxObserverListener. Results arrive only through the
 * nullable-typed listeners.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.DayBookResponse
import com.talnevel.dzgplus.data.response.WithdrawInfoResponse
import com.talnevel.dzgplus.data.response.WithdrawParamResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * The lifecycle provider is fixed at construction, may be null, and is used by all three requests.
 */
class DayBookModel(private val lifecycleProvider: LifecycleProvider<*>?) : IDayBookModel {
    override fun getDayBookList(data: String, response: UenDataResponseListener<DayBookResponse?>) {
        // The method and its tag say day book, but the call goes to ApiUtil.api.getShopBillList.
        // Trace that name when looking for the endpoint.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getShopBillList(data), lifecycleProvider)
        val vCache = UenRxObserverListener<DayBookResponse?>("getDayBookList",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    override fun getWithdrawParam(data: String, response: UenDataResponseListener<WithdrawParamResponse?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getWithdrawParam(data), lifecycleProvider)
        val vCache = UenRxObserverListener<WithdrawParamResponse?>("getWithdrawParam",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * Although the name says shop bill, this lookup's listener receives a WithdrawInfoResponse.
     */
    override fun getShopBillInfoById(data: String, response: UenDataResponseListener<WithdrawInfoResponse?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getShopBillInfoById(data), lifecycleProvider)
        val vCache = UenRxObserverListener<WithdrawInfoResponse?>("getShopBillInfoById",response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }
}
