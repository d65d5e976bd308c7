/*
 * Sends the open-scan-pay request through the scan-pay model and maps its outcome onto the view.
 * Loading is shown on start. On success, loading is hidden and success is reported. On error, a
 * toast appears, loading is hidden and failure is reported. The model's String result is never
 * read.
 */
package com.talnevel.dzgplus.ui.oldscan

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.ScanPayModel
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class OldScanShopBankAddPresenter(view: OldScanShopBankAddContract.View, activity: UenBaseActivity) : BasePresenter<OldScanShopBankAddContract.View, UenBaseActivity>(view, activity), OldScanShopBankAddContract.Presenter {

    private val model by lazy { ScanPayModel(activity as LifecycleProvider<*>) }
    override fun openScanPay(params: String) {
        // Inside the anonymous listener, each view reference is qualified with
        // this@OldScanShopBankAddPresenter so it resolves to the presenter's view.
        model.openScanPay(params, object : UenDataResponseListener<String>{
            override fun onStart(d: Disposable) {
                this@OldScanShopBankAddPresenter.view?.showLoading()
            }

            // The returned string t is ignored; only the fact of success reaches the view.
            override fun onSuccess(t: String) {
                this@OldScanShopBankAddPresenter.view?.closeLoading()
                this@OldScanShopBankAddPresenter.view?.openScanPaySuccess()
            }

            override fun onError(throwable: ApiException) {
                this@OldScanShopBankAddPresenter.view?.showToast(throwable.toString())
                this@OldScanShopBankAddPresenter.view?.closeLoading()
                // Failure is signalled last, after the toast and the hidden loading, so the view
                // gets both the message and its own failure hook.
                this@OldScanShopBankAddPresenter.view?.openScanPayFail()
            }
        })

    }

}
