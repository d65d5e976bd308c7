/*
 * Sends the scan-payment enabling and report-saving requests through a lazily created model and
 * turns each listener callback into view updates. Each of the three requests shows loading at
 * start and closes it on success or error. On error, each one also toasts the exception text and
 * reports failure through openScanPayFail. openScanPay and openScanPayNew differ only in which
 * model call they make.
 */
package com.talnevel.dzgplus.ui.scan

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.ScanPayModel
import com.talnevel.dzgplus.data.response.CommonBaseResponse

import io.reactivex.disposables.Disposable

class ScanShopBankAddPresenter(view: ScanShopBankAddContract.View, activity: com.talnevel.dzgplus.ui.base.UenBaseActivity) : BasePresenter<ScanShopBankAddContract.View, com.talnevel.dzgplus.ui.base.UenBaseActivity>(view, activity), ScanShopBankAddContract.Presenter{


    /**
     * Created on first request, and the activity must implement LifecycleProvider or the cast
     * throws there.
     */
    private val model:ScanPayModel by lazy {
        ScanPayModel(activity as LifecycleProvider<*>)
    }

    override fun openScanPay(params: String) {
        model.openScanPay(params, object :UenDataResponseListener<String>{
            override fun onStart(d: Disposable) {
               view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.openScanPaySuccess()
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.closeLoading()
                view?.openScanPayFail()
            }
        })
    }

    override fun openScanPayNew(params: String) {
        model.openScanPayNew(params, object :UenDataResponseListener<String>{
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.openScanPaySuccess()
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.closeLoading()
                view?.openScanPayFail()
            }
        })
    }

    /**
     * On success this runs the caller's block instead of a view callback, so the caller decides
     * what follows the save. On failure it still reports through openScanPayFail, the same as the
     * enabling requests.
     */
    override fun saveReportInfo(params: String, block:()->Unit) {
        model.saveReportInfo(params, object :UenDataResponseListener<CommonBaseResponse>{
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: CommonBaseResponse) {
                view?.closeLoading()
                // Runs after loading is closed, so the block starts with no indicator showing.
                block.invoke()
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.closeLoading()
                view?.openScanPayFail()
            }
        })
    }
}
