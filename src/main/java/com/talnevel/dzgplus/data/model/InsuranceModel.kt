/*
 * Sends the insurance channel status update. ParamManager builds the request body, and
 * ApiUtil.api.updateShopSwithc turns it into a call. HttpRxObservable ties that call to the
 * optional lifecycle provider. RetrofitRequest pairs it with a UenRxObserverListener, and
 * HttpManager executes it.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * The lifecycle provider may be null and is passed unchanged to every observable this model
 * creates.
 */
class InsuranceModel(private val lifecycleProvider: LifecycleProvider<*>?) : IInsuranceModel {

    override fun updateInsuranceChannel(odName: String, shopId: String, route: String, status: String, listener: UenDataResponseListener<String>?) {
        val req = ParamManager.INSTANCE.updateInsuranceChannel(odName, shopId, route, status)
        val observable = HttpRxObservable.getObservable(ApiUtil.api.updateShopSwithc(req), lifecycleProvider)
        // The tag string matches the API method name. The caller's listener may be null and is
        // forwarded as given.
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("updateShopSwithc", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }
}
