/*
 * Fetches a shop's scan-payment status for a view. The request string goes to a lazily built
 * model, and its listener callbacks drive the view: loading is shown at start and closed on
 * success or error. Success hands the response to the view, and errors show the exception text as
 * a toast. Every view call goes through a nullable reference, so callbacks do nothing once the
 * view is null.
 */
package com.talnevel.dzgplus.ui.scan

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.ScanPayModel
import com.talnevel.dzgplus.data.response.PayMentTypeResponse

import io.reactivex.disposables.Disposable

class PaymentTypePresenter(view: PaymentTypeContract.View, activity: com.talnevel.dzgplus.ui.base.UenBaseActivity) : BasePresenter<PaymentTypeContract.View,
        com.talnevel.dzgplus.ui.base.UenBaseActivity>(view, activity), PaymentTypeContract.Presenter{


    /**
     * Built on first request, so the activity is cast to a lifecycle provider only then, and an
     * activity that is not one fails at that point.
     */
    private val model:ScanPayModel by lazy {
        ScanPayModel(activity as LifecycleProvider<*>)
    }

    override fun getShopScanOpenPayStatus(params:String) {
        model.isOpenScan(params, object :UenDataResponseListener<PayMentTypeResponse>{
            override fun onStart(d: Disposable) {
               view?.showLoading()
            }

            override fun onSuccess(t: PayMentTypeResponse) {
                view?.closeLoading()
                view?.getShopScanOpenPayStatusSuccess(t)
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.closeLoading()
            }
        })
    }


}
