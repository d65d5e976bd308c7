/*
 * Drives the withdrawal screen by passing each request string to a lazily built WithdrawModel and
 * turning its listener callbacks into view calls. Account info, password check and withdrawal show
 * loading on start, and close it on success or failure before anything else reaches the view. The
 * pre-withdrawal call shows no loading. Error handling differs per request, ranging from silent to
 * a toast plus a dedicated callback.
 */
package com.talnevel.dzgplus.ui.account.wallet.withdraw

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.IWithdrawalModel
import com.talnevel.dzgplus.data.model.WithdrawModel
import com.talnevel.dzgplus.data.response.AccountInfoPreResponse
import com.talnevel.dzgplus.data.response.AccountInfoResponse
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse

import io.reactivex.disposables.Disposable

class WithdrawPresenter(view: WithdrawContract.View, activity: WithdrawActivity) : BasePresenter<WithdrawContract.View, WithdrawActivity>(view, activity), WithdrawContract.Presenter {
    /**
     * Typed as the interface, so only IWithdrawalModel's methods are used; created on first
     * request.
     */
    private val wModel: IWithdrawalModel by lazy { WithdrawModel(activity) }

    override fun withdrawalInfo(data: String) {
        wModel.withdrawalInfoModel(data, object : UenDataResponseListener<AccountInfoResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: AccountInfoResponse) {
                view?.closeLoading()
                view?.withdrawalInfoSuccess(t)
            }
            // Failure only closes loading; no message or failure callback reaches the view.
            override fun onError(throwable: ApiException) {
                view?.closeLoading()
            }
        })
    }

    /**
     * Same flow as withdrawalInfo, except that failures also surface as a toast.
     */
    override fun checkPayPwd(data: String) {
        wModel.checkPayPwdModel(data, object : UenDataResponseListener<CheckPayStatusResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: CheckPayStatusResponse) {
                view?.closeLoading()
                view?.checkPaySuccess(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Runs without a loading indicator: onStart is empty and neither outcome closes loading.
     */
    override fun withdrawalInfoPre(data: String) {
        wModel.withdrawCashPreModel(data, object : UenDataResponseListener<AccountInfoPreResponse> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: AccountInfoPreResponse) {
                mView.withdrawCashPreSuccess(t)
            }
            override fun onError(throwable: ApiException) {
                // Failure only shows the message; withdrawCashPreSuccess is not called, so the
                // view gets no other signal.
                view?.showToast(throwable.msg)
            }
        })
    }

    override fun withdrawalPwd(data: String) {
        // The success payload is a String but is not passed on; the view only learns that the
        // withdrawal succeeded.
        wModel.withdrawCashModel(data, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.withdrawalPwdSuccess()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                // The view gets the message through its own callback as well as the toast, so it
                // can react beyond displaying it.
                view?.withdrawalPwdfail(throwable.msg)
                view?.showToast(throwable.msg)
            }
        })
    }
}
