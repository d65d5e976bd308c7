/*
 * Loads the bound quick-pay card records through AuthModel. The loading indicator is shown when
 * the request starts and closed on either outcome. On success, the response's card list goes to
 * the view. On error, the view gets both a failure callback and a toast.
 */
package com.talnevel.dzgplus.ui.account.card

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AuthModel
import com.talnevel.dzgplus.data.response.BankCardRecordResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

class QuickPayCardAuthRecordPresenter(view: QuickPayCardAuthRecordContract.View, activity: UenBaseActivity) :
    BasePresenter<QuickPayCardAuthRecordContract.View, UenBaseActivity>(view, activity),
    QuickPayCardAuthRecordContract.Presenter {

    /**
     * Created lazily, on the first call to getCardAuthRecord.
     */
    private val authModel by lazy { AuthModel(activity as LifecycleProvider<*>) }

    override fun getCardAuthRecord(params: String) {
        authModel.cardAuthQuickPayRecord(params, object : UenDataResponseListener<BankCardRecordResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: BankCardRecordResponse) {
                view?.closeLoading()
                // t.cards is passed on as it is, so the view must handle both a null list and an
                // empty one.
                view?.getCardAuthRecordSuccess(t.cards)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                // getCardAuthRecordFail runs before the error toast, and it carries no details;
                // the message appears only in the toast.
                view?.getCardAuthRecordFail()
                view?.showToast(throwable.msg)
            }
        })
    }

}
