/*
 * Connects the card-voucher screen to CardVoucherModel. Each method starts a request, shows
 * loading when it starts, and closes loading on success or error. It then passes the result to the
 * view or runs a block the caller supplied. The view is reached through getView() with safe calls,
 * so each step is skipped whenever getView() returns null.
 */
package com.talnevel.dzgplus.ui.main.cardvoucher

import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import io.reactivex.disposables.Disposable

class CardVoucherPresenter(view: RedPacketContract.View, activity: CardVoucherFragment) : BasePresenter<RedPacketContract.View, CardVoucherFragment>(view, activity), RedPacketContract.Presenter {

    /**
     * Built lazily on first use, with getActivity() passed as the model's lifecycle provider.
     */
    private val redPacketModel: CardVoucherModel by lazy { CardVoucherModel(getActivity()) }

    override fun recordShopEquityId(params: String, block: () -> Unit) {
        redPacketModel.recordShopEquityId(params, object : UenDataResponseListener<CommonBaseResponse> {
            // On failure the message is shown and block is not run, so the caller's follow-up
            // happens only after a successful record.
            override fun onError(throwable: ApiException) {
                getView()?.showToast(throwable.msg)
                getView()?.closeLoading()
            }

            override fun onStart(d: Disposable) {
                getView()?.showLoading()
            }

            override fun onSuccess(t: CommonBaseResponse) {
                getView()?.closeLoading()
                block()
            }

        })
    }

    override fun getEquityList(params: String) {
        redPacketModel.getEquityList(params,object : UenDataResponseListener<CardVoucherResponse> {
            // Errors only close loading here; no message is shown and showListData is not called.
            override fun onError(throwable: ApiException) {
                getView()?.closeLoading()
            }

            override fun onStart(d: Disposable) {
                getView()?.showLoading()
            }

            override fun onSuccess(t: CardVoucherResponse) {
                getView()?.showListData(t)
                getView()?.closeLoading()
            }

        })
    }


}
