/*
 * Fetches an OSS upload token and an activity award from the server, and both calls follow the
 * same path. Each builds an observable from the shared ApiUtil.api call and binds it to the
 * lifecycleProvider given at construction. It then wraps that in a RetrofitRequest with a tagged
 * UenRxObserverListener and hands it to the HttpManager singleton. Nothing is returned, and
 * results reach the caller only through the listener passed in.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.EventRewardResponse
import com.talnevel.dzgplus.data.response.OssTokenResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * The lifecycleProvider may be null and is passed unchanged into every request this class builds.
 */
class AliYunOssModel(private val lifecycleProvider: LifecycleProvider<*>?) : IAliYunOssModel {

    override fun getAliYunOssToken(params: String, listener: UenDataResponseListener<OssTokenResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getAliYunOssToken(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getAliYunOssToken", listener), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun getShopKlhbActivityAward(params: String, listener: UenDataResponseListener<EventRewardResponse>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getShopKlhbActivityAward(params), lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("getShopKlhbActivityAward", listener), httpRxObservable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }
}
