/*
 * Queries lottery ticket data. One call forwards a params string built by the caller, and the
 * other builds its own params. Both take the same path through a bound observable, a tagged
 * RetrofitRequest and the HttpManager singleton, and report back through the listener they are
 * given.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.LotteryTicketResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

class AppreciateServiceModel(private val lifecycleProvider: LifecycleProvider<*>?) : IAppreciateServiceModel {

    override fun getTicketId(params: String, response: UenDataResponseListener<LotteryTicketResponse>) {
        // params is a ready-made string and goes as is to getLotteryTicketId, so this method
        // neither builds nor checks it.
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getLotteryTicketId(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getTicketId", response), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * Takes no params from the caller. The request body always comes from ParamManager with the
     * fixed argument "0", so every call sends the same body.
     */
    override fun getTicketOpenStatus(listener: UenDataResponseListener<LotteryTicketResponse>) {
        val queryLotteryTicketStatus = ParamManager.INSTANCE.getLotteryTicketStatus("0")
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getLotteryTicketOpenStatus(queryLotteryTicketStatus), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getTicketOpenStatus", listener), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }
}
