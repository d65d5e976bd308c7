/*
 * Loads the day-book list for a view. The request string goes to a lazily built DayBookModel, and
 * its listener drives the view's loading indicator. The listener then either hands over the
 * response or shows the error message as a toast.
 */
package com.talnevel.dzgplus.ui.account.wallet.daybook

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.DayBookModel
import com.talnevel.dzgplus.data.response.DayBookResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

class DayBookPresenter(view: DayBookContract.View, activity: UenBaseActivity) : BasePresenter<DayBookContract.View, UenBaseActivity>(view, activity), DayBookContract.Presenter {
    /**
     * Built on first request, with the same activity that is handed to the presenter's base class.
     */
    private val dayBookModel: DayBookModel by lazy {
        DayBookModel(activity)
    }

    override fun getDayBookList(data: String) {
        dayBookModel.getDayBookList(data, object : UenDataResponseListener<DayBookResponse?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: DayBookResponse?) {
                // Loading is closed before the result is delivered, so the view handles the data
                // with no loading indicator showing.
                view?.closeLoading()
                view?.getDaybookSuccess(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

}
