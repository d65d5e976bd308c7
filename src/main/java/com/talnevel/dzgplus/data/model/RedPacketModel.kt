/*
 * Fetches red packet lists, deduction detail lists, merchant score information and rule
 * information. Each method takes a params string that is already built and passes it unchanged to
 * the matching ApiUtil.api endpoint, bound to the lifecycle provider. It then dispatches the
 * request through HttpManager with a tagged UenRxObserverListener. Results reach the caller only
 * through the listener, and nothing is returned.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.DeductionDetailListResponse
import com.talnevel.dzgplus.data.response.IntegralResponse
import com.talnevel.dzgplus.data.response.RedPacketListResponse
import com.talnevel.dzgplus.data.response.RulesResponse
import com.talnevel.dzgplus.data.response.SelectMerScoreDetailListResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * lifecycleProvider is passed to HttpRxObservable without a null check in every method here.
 */
class RedPacketModel(private val lifecycleProvider: LifecycleProvider<*>?): IRedPacketModel {
    override fun redPacketList(params: String, response: UenDataResponseListener<RedPacketListResponse?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.redPacketList(params), lifecycleProvider)
        // The listener is declared with a nullable response type, but the observer is cast with
        // the non-null type. Because of type erasure, the cast is not checked at run time.
        val request = RetrofitRequest(UenRxObserverListener("redPacketList", response) as HttpRxObserver<RedPacketListResponse>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun redPacketDetailList(params: String, response: UenDataResponseListener<DeductionDetailListResponse?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.detailList(params), lifecycleProvider)
        // The tag is "detailList", which names the api call rather than this method.
        val request = RetrofitRequest(UenRxObserverListener("detailList", response) as HttpRxObserver<DeductionDetailListResponse>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun selectMerScoreInfo(params: String, response: UenDataResponseListener<IntegralResponse?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.selectMerScoreInfo(params), lifecycleProvider)
        // Same pattern as the other methods, returning an IntegralResponse for the merchant score
        // information.
        val request = RetrofitRequest(UenRxObserverListener("selectMerScoreInfo", response) as HttpRxObserver<IntegralResponse>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun selectMerScoreDetailList(params: String, response: UenDataResponseListener<SelectMerScoreDetailListResponse?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.selectMerScoreDetailList(params), lifecycleProvider)
        // The tag matches the method name, as in most methods of this class.
        val request = RetrofitRequest(UenRxObserverListener("selectMerScoreDetailList", response) as HttpRxObserver<SelectMerScoreDetailListResponse>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun selectRulesInfo(params: String, response: UenDataResponseListener<RulesResponse?>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.selectRulesInfo(params), lifecycleProvider)
        // The rules request is built the same way, with the params string passed through
        // untouched.
        val request = RetrofitRequest(UenRxObserverListener("selectRulesInfo", response) as HttpRxObserver<RulesResponse>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }
}
