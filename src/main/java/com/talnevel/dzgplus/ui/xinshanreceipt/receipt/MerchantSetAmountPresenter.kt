/*
 * Runs the set-amount and receipt-code screens' requests through one XinShanModel, in the same way
 * as MerchantBillPresenter. Most calls show loading, close it in both outcomes and hand the reply
 * to a block. On error they toast the ApiException msg and the block never runs. The two
 * trade-status queries differ: they show no loading and drop errors, so they can be repeated
 * without touching the screen. requestMerchantQrCode reuses mercXinShanScanPay.
 * requestMerchantQrCodeAgain uses the same model call as mercXinShanQueryTrade but without its
 * status filter.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt.receipt

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.XinShanModel
import com.talnevel.dzgplus.data.response.AgainSignStatusResponse
import com.talnevel.dzgplus.data.response.MerchantBalanceResponse
import com.talnevel.dzgplus.data.response.MerchantQrCodeResponse
import com.talnevel.dzgplus.data.response.SignStatusResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class MerchantSetAmountPresenter(view: MerchantSetAmountContract.View, activity: UenBaseActivity)
    : BasePresenter<MerchantSetAmountContract.View, UenBaseActivity>(view, activity), MerchantSetAmountContract.Presenter {

    /**
     * Built once, on the first request, from the activity taken as a LifecycleProvider, and shared
     * by every call.
     */
    private val xinShanModel: XinShanModel by lazy {
        XinShanModel(activity as LifecycleProvider<*>)
    }

    /**
     * Same balance request and handling as in MerchantBillPresenter.
     */
    override fun mercQueryBalance(params: String, block: (data: MerchantBalanceResponse) -> Unit) {
        xinShanModel.mercQueryBalance(params, object : UenDataResponseListener<MerchantBalanceResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: MerchantBalanceResponse) {
                view?.closeLoading()
                block(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * The MerchantQrCodeResponse reaches block only on success, and requestMerchantQrCode routes
     * here too.
     */
    override fun mercXinShanScanPay(params: String, block: (data: MerchantQrCodeResponse) -> Unit) {
        xinShanModel.mercXinShanScanPay(params, object : UenDataResponseListener<MerchantQrCodeResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: MerchantQrCodeResponse) {
                view?.closeLoading()
                block(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Checks the trade with no loading and no toast. Only tradeStatus "00" calls block and only
     * "99" calls fail. Any other value, or null, calls neither, so the caller gets no callback for
     * that round.
     */
    override fun mercXinShanQueryTrade(params: String, block: () -> Unit, fail: () -> Unit) {
        xinShanModel.queryTrade(params, object : UenDataResponseListener<MerchantQrCodeResponse> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: MerchantQrCodeResponse) {
                // "00" means paid, "99" means the trade is no longer valid
                when (t.tradeStatus) {
                    "00" -> block()
                    "99" -> fail()
                }
            }

            // Errors are dropped, and neither block nor fail runs.
            override fun onError(throwable: ApiException) {
            }
        })
    }

    /**
     * Reads the signing status; on error it only toasts, and block is skipped.
     */
    override fun queryContract(params: String, block: (data: SignStatusResponse) -> Unit) {
        xinShanModel.queryContract(params, object : UenDataResponseListener<SignStatusResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: SignStatusResponse) {
                view?.closeLoading()
                block(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Same shape as queryContract, for the re-signing request.
     */
    override fun electronicResign(params: String, block: (data: AgainSignStatusResponse) -> Unit) {
        xinShanModel.electronicResign(params, object : UenDataResponseListener<AgainSignStatusResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: AgainSignStatusResponse) {
                view?.closeLoading()
                block(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Pure delegation, so this call gets the same loading, toast and success-only block as
     * mercXinShanScanPay.
     */
    override fun requestMerchantQrCode(params: String, block: (data: MerchantQrCodeResponse) -> Unit) {
        mercXinShanScanPay(params, block)
    }

    /**
     * Hands every reply to block, so that the caller decides by its trade status. Errors are
     * dropped, as in mercXinShanQueryTrade.
     */
    override fun requestMerchantQrCodeAgain(params: String, block: (data: MerchantQrCodeResponse) -> Unit) {
        // Shows no loading, so each repeated query leaves the screen as it is.
        xinShanModel.queryTrade(params, object : UenDataResponseListener<MerchantQrCodeResponse> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: MerchantQrCodeResponse) {
                block(t)
            }

            override fun onError(throwable: ApiException) {
            }
        })
    }
}
