/*
 * Passes each prepared parameter string to DealRequests and routes the reply to the dealing view.
 * The view may be gone by then, hence view? on every call. A failed history page marks the load as
 * failed and toasts the server message; a failed total only reaches the view as showBillSum(null).
 */
package com.talnevel.dzgplus.ui.main.dealing

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.api.DealRequests
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.response.DealHistoryResponse
import com.talnevel.dzgplus.data.response.NewBillSumResponse
import com.talnevel.dzgplus.ui.base.LoadingFragment
import io.reactivex.disposables.Disposable

/**
 * Fetches the dealing tab's trade pages and period total, bound to the fragment's lifecycle.
 */
class DealingPresenter(view: DealingContract.DealingView, fragment: LoadingFragment) :
    BasePresenter<DealingContract.DealingView, LoadingFragment>(view, fragment), DealingContract.Presenter {

    /**
     * Created on the first query from the base presenter's activity.
     */
    private val dealRequests by lazy { DealRequests(activity) }

    override fun queryDealHistory(params: String) {
        dealRequests.getDealHistory(params, object : ResponseCallback<DealHistoryResponse> {
            override fun onSubscribe(d: Disposable) {}

            override fun onSuccess(data: DealHistoryResponse) {
                view?.showDealHistory(data)
            }

            override fun onError(throwable: ApiException) {
                // Error state first, then the server's message.
                view?.showLoadError()
                view?.showToast(throwable.msg)
            }
        })
    }

    override fun queryBillSum(params: String) {
        dealRequests.newBillSum(params, object : ResponseCallback<NewBillSumResponse> {
            override fun onSubscribe(d: Disposable) {}

            override fun onSuccess(data: NewBillSumResponse) {
                view?.showBillSum(data)
            }

            override fun onError(throwable: ApiException) {
                // The view gets null instead of a total, with no toast.
                view?.showBillSum(null)
            }
        })
    }
}
