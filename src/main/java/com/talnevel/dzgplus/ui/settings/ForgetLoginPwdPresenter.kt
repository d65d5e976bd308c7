/*
 * Runs the forgotten-password steps by passing each string of parameters to a lazily built
 * AccountModel and turning its listener callbacks into view calls. The four methods share no state
 * besides that model, so any step order comes from the view calling them in turn. Every error path
 * except the user check closes loading and toasts the ApiException's toString.
 */
package com.talnevel.dzgplus.ui.settings

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AccountModel
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

/**
 * Describe:登入密码
 */
class ForgetLoginPwdPresenter(view: ForgetLoginPwdContract.View, activity: UenBaseActivity) : BasePresenter<ForgetLoginPwdContract.View, UenBaseActivity>(view, activity), ForgetLoginPwdContract.Presenter {
    /**
     * The outcomes run opposite to the method names: a successful checkUserExist response closes
     * loading and stops with a toast, while an error is the path that reports the phone as
     * available.
     */
    override fun checkUser(params: String) {
        accountModel.checkUserExist(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: String) {
                view.closeLoading()
                view.showToast("未查询到该用户")
            }

            override fun onError(throwable: ApiException) {
                view.phoneAvailable()
            }
        })
    }

    /**
     * onStart shows nothing here, yet both outcomes call closeLoading before notifying the view.
     */
    override fun sendVerificationCode(params: String) {
        accountModel.sendVerificationCode(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: String) {
                view.closeLoading()
                view.sendVerificationCodeSuccess()
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }

        })

    }

    /**
     * Only the error path closes loading here; success goes straight to the view callback.
     */
    override fun checkVerificationCode(params: String) {
        accountModel.checkVerifyCode(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: String) {
                view.checkVerificationCodeSuccess()
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    /**
     * As with the code check, success only notifies the view and error closes loading with a
     * toast.
     */
    override fun forgetPassword(params: String) {
        accountModel.forgetPassword(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: String) {
                view.forgetPasswordSuccess()
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    /**
     * Built on the first request from any of the four methods; the activity must also be a
     * LifecycleProvider, or the cast throws ClassCastException at that point.
     */
    private val accountModel: AccountModel by lazy {
        AccountModel(activity as LifecycleProvider<*>)
    }
}
