/*
 * Turns withdrawal-password actions into model requests and routes each outcome back to the view.
 * Every request method passes its string payload unchanged to a model, together with a listener.
 * In most of these listeners onStart shows a loading indicator, success closes it and calls the
 * matching view callback, and an error closes it and reports the server message. The two models
 * are created lazily from the activity cast to a lifecycle provider, so neither exists until its
 * first request.
 */
package com.talnevel.dzgplus.ui.account.wallet.withdraw.pwd

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AccountModel
import com.talnevel.dzgplus.data.model.IWithdrawalModel
import com.talnevel.dzgplus.data.model.WithdrawModel
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

/**
 * （修改/忘记）提现密码
 * */
class WithdrawalPwdPresenter(view: WithdrawalPwdContract.View,
                             activity: UenBaseActivity)
    : BasePresenter<WithdrawalPwdContract.View, UenBaseActivity>(view, activity), WithdrawalPwdContract.Presenter {

    /**
     * Serves the set and reset requests. The cast assumes the activity implements
     * LifecycleProvider; if it does not, the first access throws ClassCastException.
     */
    private val wModel: IWithdrawalModel by lazy {
        WithdrawModel(activity as LifecycleProvider<UenBaseActivity>)
    }
    /**
     * Used only for sending the SMS verification code.
     */
    private val accountModel: AccountModel by lazy {
        AccountModel(activity as LifecycleProvider<UenBaseActivity>)
    }

    override fun checkPayPwd(data: String) {

    }

    override fun setNewWithdrawPwd(data: String) {
        // The loading shown on start is closed in both outcomes; failures are shown to the user as
        // a toast of the server message.
        wModel.initialPayPwdModel(data, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.newWithdrawPwdSucceed()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }

        })
    }

    /**
     * Sends the same reset request as forgetWithdrawPwd and reports through the same view
     * callbacks. A failure passes the server message to the view callback instead of showing a
     * toast.
     */
    override fun updateWithdrawPwd(data: String) {
        wModel.resetPayPwdModel(data, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.forgetWithdrawPwdSucceed()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.forgetWithdrawPwdfail(throwable.msg)
            }
        })
    }

    override fun forgetWithdrawPwd(data: String) {
        wModel.resetPayPwdModel(data, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.forgetWithdrawPwdSucceed()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.forgetWithdrawPwdfail(throwable.msg)
            }
        })
    }

    /**
     * 发送手机验证码
     * */
    override fun sendMsgValidator(data: String) {
        // Nothing is shown when this request starts, yet both outcomes close loading before
        // reporting. view is used here without the null-safe calls the other methods make.
        accountModel.sendVerificationCode(data,object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {}
            override fun onSuccess(t: String) {
                view.closeLoading()
                view.sendMsgValidatorSucceed()
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                // The toast shows the exception's string form rather than its msg field.
                view.showToast(throwable.toString())
            }
        })
    }



}
