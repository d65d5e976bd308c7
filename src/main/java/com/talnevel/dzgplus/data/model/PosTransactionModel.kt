/*
 * Sends point-of-sale trade, sign-in and rate requests to the backend and reports each result only
 * through the caller's listener. Each method builds its parameters with ParamManager, wraps the
 * matching ApiUtil.api call in an observable, and pairs it with a UenRxObserverListener that holds
 * a tag and the listener. The RetrofitRequest is then handed to HttpManager to run. None of the
 * methods return a value. Only trade chooses its endpoint at run time, from the trade type code.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.MerchantRateResponse
import com.talnevel.dzgplus.data.response.ShopRateResponse
import com.talnevel.dzgplus.data.trade.PosTradeType
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

import io.reactivex.Observable

/**
 * lifecycleProvider may be null. trade, signRequest and getShopRate pass it on unchecked. The last
 * two methods check it and use the overload that takes no provider.
 */
class PosTransactionModel(private val lifecycleProvider: LifecycleProvider<*>?): IPosTransactionModel {

    override fun trade(posTradeType: PosTradeType, params: Map<String, String>, listener: UenDataResponseListener<String>) {
        // The caller's key/value map is turned into the request payload here, before the endpoint
        // is chosen.
        val mapStr = ParamManager.INSTANCE.tradeMap(params)

        // Trade type codes are grouped by the endpoint that handles them
        var observable: Observable<*>? = when(posTradeType.type) {
            // Codes 100 and 200 to 202 all go to standardPay.
            100, 200, 201, 202 -> HttpRxObservable.getObservable(ApiUtil.api.standardPay(mapStr), lifecycleProvider)
            // Codes 300, 302, 303 and 304 go to quickPay. Code 301, between them, is split off
            // below to quickPayUpgrade.
            300, 302, 303, 304 -> HttpRxObservable.getObservable(ApiUtil.api.quickPay(mapStr), lifecycleProvider)
            301 -> HttpRxObservable.getObservable(ApiUtil.api.quickPayUpgrade(mapStr), lifecycleProvider)
            // Codes 400 to 402 go to bmTrade, and 403 goes to queryBankBalance with the same
            // payload.
            400, 401, 402 -> HttpRxObservable.getObservable(ApiUtil.api.bmTrade(mapStr), lifecycleProvider)
            403 -> HttpRxObservable.getObservable(ApiUtil.api.queryBankBalance(mapStr), lifecycleProvider)
            else -> {
                // Any other code yields null, so a code such as 500 sends nothing.
                null
            }
        }

        // When the code matched no branch, no request is made and the listener never receives a
        // callback.
        if (observable != null) {
            // The when result has type Observable<*>, so it is cast to Observable<Any> to fit
            // RetrofitRequest.
            val request = RetrofitRequest(UenRxObserverListener("trade", listener) as HttpRxObserver<*>, observable as Observable<Any>)
            HttpManager.getInstance().doHttpDeal(request)
        }
    }

    override fun signRequest(tranCode: String, phoneNum: String, terminalSn: String, PSAMCardNo: String, terminalSerialNO: String, listener: UenDataResponseListener<String>) {

        // ParamManager.sign takes the phone number first and the transaction code second. This is
        // not the order of this method's parameters.
        val req = ParamManager.INSTANCE.sign(phoneNum, tranCode, terminalSn, PSAMCardNo, terminalSerialNO)
        val observable = HttpRxObservable.getObservable(ApiUtil.api.sign(req), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("signRequest", listener) as HttpRxObserver<*>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun getShopRate(tranCode: String, shopId: String, response: UenDataResponseListener<ShopRateResponse?>) {

        val params = ParamManager.INSTANCE.getShopRate(tranCode, shopId)
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getShopRate(params), lifecycleProvider)
        // The observer is cast with the nullable ShopRateResponse type to match the listener's
        // declared type.
        val request = RetrofitRequest(UenRxObserverListener("getShopRate", response) as HttpRxObserver<ShopRateResponse?>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun quickPayContactLessParams(shopId: String, listener: UenDataResponseListener<String>) {
        val req = ParamManager.INSTANCE.quickPayContactLessParams(shopId)
        // The provider is null-checked here, so the overload without a provider is used when there
        // is no lifecycle to bind to.
        val observable =
                if (lifecycleProvider != null) HttpRxObservable.getObservable(ApiUtil.api.quickPayContactLessParams(req), lifecycleProvider)
                else HttpRxObservable.getObservable(ApiUtil.api.quickPayContactLessParams(req))

        val request = RetrofitRequest(UenRxObserverListener("quickPayContactLessParams", listener) as HttpRxObserver<String>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun merchantRate(tranCode: String, shopId: String, listener: UenDataResponseListener<MerchantRateResponse?>) {
        val req = ParamManager.INSTANCE.merchantRate(tranCode, shopId)
        // The same null check on the provider as in quickPayContactLessParams.
        val observable =
                if (lifecycleProvider != null) HttpRxObservable.getObservable(ApiUtil.api.merchantRate(req), lifecycleProvider)
                else HttpRxObservable.getObservable(ApiUtil.api.merchantRate(req))

        val request = RetrofitRequest(UenRxObserverListener("merchantRate", listener) as HttpRxObserver<MerchantRateResponse?>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }
}
