/*
 * Passes each request string unchanged to a lazily built AccountModel and turns its listener
 * callbacks into view calls. Each method follows the same shape: onStart may show a loading
 * indicator, onSuccess notifies the view, and onError closes loading and toasts the exception
 * text. Only registration reports failure back to the view, as a boolean.
 */
package com.talnevel.dzgplus.ui.account.register

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AccountModel
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

/**
 * @Description    注册账户
 */
class RegisterAccountPresenter(view: RegisterAccountContract.View, activity: UenBaseActivity)
    : BasePresenter<RegisterAccountContract.View, UenBaseActivity>(view, activity), RegisterAccountContract.Presenter {


    /**
     * Built on first use from the activity, so constructing the presenter does not create the
     * model.
     */
    private val accountModel: AccountModel by lazy {
        AccountModel(activity)
    }

    override fun checkUserExist(params: String) {
        accountModel.checkUserExist(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: String) {
                // The loading shown in onStart stays open on success, while sendVerificationCode
                // closes loading on both outcomes even though its own onStart does not open it.
                view.phoneAvailable()
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    override fun sendVerificationCode(params: String) {
        accountModel.sendVerificationCode(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: String) {
                view.closeLoading()
                view.sendCodeSuccess()
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    override fun registerAccount(params: String) {
        accountModel.registerAccount(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: String) {
                view.closeLoading()
                view.registerAccountResult(true)
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
                // False is sent after the toast, so the view receives a registration result on
                // both the success and the error path.
                view.registerAccountResult(false)
            }
        })
    }

}
