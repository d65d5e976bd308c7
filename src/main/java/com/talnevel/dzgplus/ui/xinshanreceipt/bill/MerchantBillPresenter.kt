/*
 * Backs the merchant bill screen by passing each request to a XinShanModel and mapping its
 * listener callbacks onto the view. Every call shows loading in onStart and closes it in both
 * onSuccess and onError, and every error toasts the ApiException msg. The trade record list
 * reports through the view's success and fail methods, while draw and mercQueryBalance report
 * through the caller's block.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt.bill

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.XinShanModel
import com.talnevel.dzgplus.data.response.DrawResponse
import com.talnevel.dzgplus.data.response.MerchantBalanceResponse
import com.talnevel.dzgplus.data.response.MerchantBillListResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class MerchantBillPresenter(view: MerchantBillContract.View, activity: UenBaseActivity)
    : BasePresenter<MerchantBillContract.View, UenBaseActivity>(view, activity), MerchantBillContract.Presenter {

    /**
     * Built once, on the first request, from the activity taken as a LifecycleProvider, and shared
     * by all three calls.
     */
    private val xinShanModel: XinShanModel by lazy {
        XinShanModel(activity as LifecycleProvider<*>)
    }

    override fun queryTradeRecordList(params: String) {
        xinShanModel.queryTradeRecordList(params, object : UenDataResponseListener<MerchantBillListResponse> {
            // The safe calls skip the view work when the presenter holds no view, while the model
            // request itself still runs.
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: MerchantBillListResponse) {
                view?.closeLoading()
                view?.getTradeRecordListSuccess(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                // Fail is signalled before the toast and carries no message of its own.
                view?.getTradeRecordListFail()

                view?.showToast(throwable.msg)
            }
        })
    }

    override fun draw(params: String, block: (success: Boolean, msg: String) -> Unit) {
        xinShanModel.draw(params, object : UenDataResponseListener<DrawResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: DrawResponse) {
                view?.closeLoading()
                block(true, "")
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()

                view?.showToast(throwable.msg)

                // The block gets the same msg that the toast just showed.
                block(false, throwable.msg)
            }
        })
    }

    override fun mercQueryBalance(params: String, block: (data: MerchantBalanceResponse) -> Unit) {
        xinShanModel.mercQueryBalance(params, object : UenDataResponseListener<MerchantBalanceResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: MerchantBalanceResponse) {
                view?.closeLoading()
                block(t)
            }

            // No block call here: on error the caller hears nothing beyond the toast and the
            // closed loading.
            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }

        })
    }
}
