/*
 * Builds the share-link request from ApiUtil.api.getShareUrl2 and the optional lifecycle provider.
 * It pairs that request with an observer wrapping the caller's listener and hands both to the
 * shared HttpManager, so the result reaches the caller only through that listener.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.ShareResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * lifecycleProvider may be null and is forwarded untouched to every request this class builds.
 */
class ShareModel(private val lifecycleProvider: LifecycleProvider<*>?) : IShareModel {
    override fun getShareUrl(params: String, listener: UenDataResponseListener<ShareResponse?>) {
        val httpRxObservable = HttpRxObservable.getObservable(ApiUtil.api.getShareUrl2(params), lifecycleProvider)
        val request = RetrofitRequest(
                UenRxObserverListener("getShareUrl", listener) as HttpRxObserver<Any>,
                httpRxObservable)
        HttpManager.getInstance().doHttpDeal(request)
    }
}
