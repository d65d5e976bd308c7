/*
 * Checks whether scan payment is open for a merchant, opens it through either of two endpoints,
 * and submits merchant report data. Each method passes a params string that is already built to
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
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.PayMentTypeResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * lifecycleProvider is passed to HttpRxObservable as is, even when null.
 */
class ScanPayModel(private val lifecycleProvider: LifecycleProvider<*>?): IScanPayModel {
    /**
     * The result arrives as a PayMentTypeResponse, and the listener's type is non-null.
     */
    override fun isOpenScan(params: String, response: UenDataResponseListener<PayMentTypeResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.isOpenScan(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("isOpenScan", response) as HttpRxObserver<PayMentTypeResponse>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * Opening returns a plain String result to the listener.
     */
    override fun openScanPay(params: String, response: UenDataResponseListener<String>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.openScanPay(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("openScanPay", response) as HttpRxObserver<String>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun openScanPayNew(params: String, response: UenDataResponseListener<String>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.openScanPayNew(params), lifecycleProvider)
        // The tag is "openScanPay", the same as in openScanPay, so the two endpoints cannot be
        // told apart by tag.
        val request = RetrofitRequest(UenRxObserverListener("openScanPay", response) as HttpRxObserver<String>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * reportMerchant and saveReportInfo both return a CommonBaseResponse and differ only in
     * endpoint and tag.
     */
    override fun reportMerchant(params: String, response: UenDataResponseListener<CommonBaseResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.reportMerchant(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("reportMerchant", response) as HttpRxObserver<CommonBaseResponse>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    override fun saveReportInfo(params: String, response: UenDataResponseListener<CommonBaseResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.saveReportInfo(params), lifecycleProvider)
        val request = RetrofitRequest(UenRxObserverListener("saveReportInfo", response) as HttpRxObserver<CommonBaseResponse>, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }
}
