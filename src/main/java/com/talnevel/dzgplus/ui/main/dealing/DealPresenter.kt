/*
 * Fetches deal history through a DealModel and passes the outcome to the contract view. A
 * successful response goes to getDealHistorySuccess, and an ApiException becomes a toast of its
 * message. The start callback does nothing with its Disposable.
 */
package com.talnevel.dzgplus.ui.main.dealing

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.base.LazyFragment
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.DealModel
import com.talnevel.dzgplus.data.response.DealHistoryResponse
import com.talnevel.dzgplus.ui.base.LoadingFragment

import io.reactivex.disposables.Disposable

class DealPresenter(view: DealContract.View, fragment: LoadingFragment) :
        BasePresenter<DealContract.View,LazyFragment>(view, fragment),
        DealContract.Presenter {

    /**
     * Created on first use, so the fragment is cast to LifecycleProvider only when the first
     * request is made.
     */
    private val dealModel by lazy { DealModel(fragment as LifecycleProvider<*>) }


    override fun getDealHistory(params: String) {
        dealModel.getDealHistory(params,object : UenDataResponseListener<DealHistoryResponse>{
            override fun onStart(d: Disposable) {

            }

            override fun onSuccess(t: DealHistoryResponse) {
                // The safe call skips the callback when view is null.
                view?.getDealHistorySuccess(t)
            }

            override fun onError(throwable: ApiException) {
                // Errors reach the user only as a toast of the exception's msg. getDealHistoryFail
                // is not called on this path.
                view?.showToast(throwable.msg)
            }
        })
    }




}
