/*
 * Runs the password reset and code-sending requests through a lazily created AccountModel. Each
 * request shows loading when it starts and closes it on both outcomes. Errors are toasted through
 * the ApiException's toString, and each success calls its matching view method.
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
 *
 */
class ResetLoginPwdPresenter(view: ResetLoginPwdContract.View, activity: UenBaseActivity) : BasePresenter<ResetLoginPwdContract.View, UenBaseActivity>(view, activity), ResetLoginPwdContract.Presenter {

    /**
     * Only params is sent to changePassword; pwd is captured by the listener and passed back to
     * the view on success.
     */
    override fun resetLoginPassword(params: String, pwd: String) {
        accountModel.changePassword(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: String) {
                view.closeLoading()
                view.resetLoginPasswordSuccess(pwd)
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })

    }


    /**
     * Same request as the forgot-password flow's code step, but here loading is shown in onStart.
     */
    override fun sendVerificationCode(params: String) {
        accountModel.sendVerificationCode(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view.showLoading()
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
     * Created on the first request; the cast throws ClassCastException if the activity is not a
     * LifecycleProvider.
     */
    private val accountModel: AccountModel by lazy {
        AccountModel(activity as LifecycleProvider<*>)
    }
}
