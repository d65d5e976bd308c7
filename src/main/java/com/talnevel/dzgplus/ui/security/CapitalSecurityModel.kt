/*
 * Sends the two capital security HTTP requests. Each method wraps the API call in an observable
 * tied to the lifecycle provider. It also wraps the caller's listener in a UenRxObserverListener
 * labelled with the request name. It pairs the two in a RetrofitRequest and hands that to the
 * shared HttpManager instance. Results reach the listener asynchronously, not as return values.
 */
package com.talnevel.dzgplus.ui.security

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.InsuranceDetailsResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

import io.reactivex.Observable

/**
 * lifecycleProvider may be null; it is passed unchanged to HttpRxObservable.getObservable.
 */
class CapitalSecurityModel(private val lifecycleProvider: LifecycleProvider<*>?) : ICapitalSecurityModel {


    override fun insuranceDetails(params: String, listener: UenDataResponseListener<InsuranceDetailsResponse>) {
        val observable: Observable<*> = HttpRxObservable.getObservable(ApiUtil.api.insuranceDetails(params),
                lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener<InsuranceDetailsResponse>("insuranceDetails", listener) as HttpRxObserver<*>?, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * Uses the same pipeline as insuranceDetails, but the listener receives the response as a
     * String.
     */
    override fun updateShopSwithc(params: String, listener: UenDataResponseListener<String>) {
        val observable: Observable<*> = HttpRxObservable.getObservable(ApiUtil.api.updateShopSwithc(params),
                lifecycleProvider)
        val retrofitRequest = RetrofitRequest(UenRxObserverListener<String>("updateShopSwithc", listener) as HttpRxObserver<*>?, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }
}
