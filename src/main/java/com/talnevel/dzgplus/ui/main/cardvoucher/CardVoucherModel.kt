/*
 * Sends the card-voucher network calls. Each method wraps an API call in an observable tied to the
 * lifecycle provider and pairs it with an observer that forwards results to the caller's listener.
 * It then hands that pair to the shared HttpManager to run.
 */
package com.talnevel.dzgplus.ui.main.cardvoucher

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

class CardVoucherModel(val mLifecycleProvider: LifecycleProvider<*>){

    private val TAG: String = "CardVoucherModel"

    /**
     * 获取权益列表
     * @params 传入参数
     * @listener 结果回调
     */
    fun getEquityList(params: String, listener: UenDataResponseListener<CardVoucherResponse>) {
        // The params string goes to the API unchanged. Passing mLifecycleProvider ties the request
        // to the owner's lifecycle through rxlifecycle.
        val observable = HttpRxObservable.getObservable(ApiUtil.getApi().getEquityList(params), mLifecycleProvider)
        // Both methods tag their observer with TAG plus the same suffix, so the two requests share
        // one label.
        val call = RetrofitRequest(
                UenRxObserverListener(TAG+"tradeOrder", listener),
                observable)
        // The call returns at once; the listener's onStart, onSuccess or onError report the
        // outcome later.
        HttpManager.getInstance().doHttpDeal(call)
    }

    /**
     * 记录已使用的权益Id
     * @params 传入参数
     * @listener 结果回调
     */
    fun recordShopEquityId(params: String, listener: UenDataResponseListener<CommonBaseResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.getApi().recordShopEquityId(params), mLifecycleProvider)
        val call = RetrofitRequest(
                UenRxObserverListener(TAG+"tradeOrder", listener),
                observable)
        HttpManager.getInstance().doHttpDeal(call)
    }
}
