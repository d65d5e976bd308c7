/*
 * Sends order-related HTTP requests for a shop. Each method builds its request through
 * ParamManager and turns the matching ApiUtil.api call into an observable with HttpRxObservable.
 * It wraps that observable with a UenRxObserverListener, which forwards results to the caller's
 * listener, and hands the resulting RetrofitRequest to the HttpManager singleton. When a
 * LifecycleProvider was given, the observable is bound to it; otherwise the unbound overload is
 * used. Methods return at once and deliver results only through the listener, and the class keeps
 * no state besides the provider and the tag.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.CashbackDeductShopCouponResponse
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.dzgplus.data.response.IndustryListResponse
import com.talnevel.dzgplus.data.response.MerchantRateResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * mLifecycleProvider may be null for callers without a lifecycle; every method except
 * terminalActivityStatus checks it to pick the getObservable overload.
 */
class OrderModel(private val mLifecycleProvider: LifecycleProvider<*>?) : IOrderModel {

    /**
     * Prefix for observer tags, joined to the method name with no separator, so merchantRate is
     * tagged "OrderModelmerchantRate".
     */
    private val TAG = "OrderModel"

    override fun getCashbackDeductShopCouponStatus(shopId: String, tranCode: String, terminalNo: String, listener: UenDataResponseListener<CashbackDeductShopCouponResponse?>) {
        // ParamManager takes tranCode first and shopId second, which differs from this method's
        // own parameter order.
        val params = ParamManager.INSTANCE.getCashbackDeductShopCouponStatus(tranCode, shopId, terminalNo)
        val observable = if (mLifecycleProvider != null) {
            HttpRxObservable.getObservable(ApiUtil.api.getCashbackDeductShopCouponStatus(params), mLifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.getCashbackDeductShopCouponStatus(params))
        }
        val retrofitRequest = RetrofitRequest(UenRxObserverListener(TAG + "getCashbackDeductShopCouponStatus", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun merchantRate(tranCode: String, shopId: String, listener: UenDataResponseListener<MerchantRateResponse>) {
        val req = ParamManager.INSTANCE.merchantRate(tranCode, shopId)
        val observable = if (mLifecycleProvider != null) {
            HttpRxObservable.getObservable(ApiUtil.api.merchantRate(req), mLifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.merchantRate(req))
        }
        val retrofitRequest = RetrofitRequest(UenRxObserverListener(TAG + "merchantRate", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun getIndustryList(shopId: String, listener: UenDataResponseListener<IndustryListResponse?>) {
        val req = ParamManager.INSTANCE.getIndustryList(shopId)
        val observable = if (mLifecycleProvider != null) {
            HttpRxObservable.getObservable(ApiUtil.api.getIndustryList(req), mLifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.getIndustryList(req))
        }
        val retrofitRequest = RetrofitRequest(UenRxObserverListener(TAG + "getIndustryList", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * create trade order
     */
    override fun tradeOrder(tradeAmount: String, phoneNumber: String, tradeType: String, ins: String, listener: UenDataResponseListener<String>) {
        // The request goes to the generateOrder endpoint, and the listener receives a String
        // result.
        val req = ParamManager.INSTANCE.tradeOrder(tradeAmount, phoneNumber, tradeType, ins)
        val observable = if (mLifecycleProvider != null) {
            HttpRxObservable.getObservable(ApiUtil.api.generateOrder(req), mLifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.generateOrder(req))
        }
        val retrofitRequest = RetrofitRequest(UenRxObserverListener(TAG + "tradeOrder", listener), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    override fun terminalActivityStatus(params: String, response: UenDataResponseListener<DealActivityInfoResponse?>) {
        // Unlike the other methods, params is sent as given with no ParamManager step, and the
        // provider is passed as it is, even when null.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.terminalActivityStatus(params), mLifecycleProvider)
        // The observer tag here has no TAG prefix.
        val retrofitRequest = RetrofitRequest(UenRxObserverListener("terminalActivityStatus", response), observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

}
