/*
 * Asks the scan-pay model whether scan payment is open for the given parameter and reports the
 * result to the view. Loading is shown on start. On success, loading is hidden before the
 * payment-type response is delivered. On error, a toast with the exception text appears before
 * loading is hidden.
 */
package com.talnevel.dzgplus.ui.oldscan

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.ScanPayModel
import com.talnevel.dzgplus.data.response.PayMentTypeResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class OldPaymentTypePresenter(view: OldPayMentTypeContract.View, activity: UenBaseActivity) : BasePresenter<OldPayMentTypeContract.View, UenBaseActivity>(view, activity), OldPayMentTypeContract.Presenter {

    /**
     * Created lazily on first use by casting the activity to a LifecycleProvider.
     */
    private val model by lazy { ScanPayModel(activity as LifecycleProvider<*>) }

    /**
     * The contract names this parameter pmmerId; here it is params, and the value goes straight to
     * the model.
     */
    override fun getShopScanOpenPayStatus(params: String) {
        model.isOpenScan(params, object : UenDataResponseListener<PayMentTypeResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: PayMentTypeResponse) {
                // Loading closes before the result callback, so the view handles the response with
                // the loading indicator already dismissed.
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
