/*
 * Connects the quick-pay card binding screen to AuthModel. Each presenter method starts one model
 * call and passes a listener. In that listener, onStart shows the loading indicator, and onSuccess
 * and onError close it. Results go to the matching View callback, and errors appear as a toast.
 */
package com.talnevel.dzgplus.ui.account.card

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.utils.xml.SaxParser
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AuthModel
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse
import com.talnevel.dzgplus.data.response.CardAuthOcrResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

class QuickPayCardAuthPresenter(view: QuickPayCardAuthContract.View, activity: UenBaseActivity) :
    BasePresenter<QuickPayCardAuthContract.View, UenBaseActivity>(view, activity),
    QuickPayCardAuthContract.Presenter {

    /**
     * Built on first use, so a presenter that never sends a request never creates the model; the
     * activity passed to the constructor is reused here as the LifecycleProvider.
     */
    private val authModel by lazy { AuthModel(activity as LifecycleProvider<*>) }

    /**
     * 根据卡号获取卡信息
     */
    override fun cardAuthGetBankName(params: String) {
        // The bank-name lookup passes the whole CardAuthOcrResponse to the view unchanged.
        authModel.cardAuthGetBankName(params, object : UenDataResponseListener<CardAuthOcrResponse> {

            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: CardAuthOcrResponse) {
                view?.closeLoading()
                view?.cardAuthGetBankNameSuccess(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * 获取绑卡结果
     */
    override fun cardAuthQuickPay(params: String) {
        authModel.cardAuthQuickPay(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            // The String body is ignored, so only the fact that the call succeeded reaches the
            // view.
            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.cardAuthQuickPaySuccess()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * 获取扫描银行卡信息
     */
    override fun bankCardOcr(params: String) {
        authModel.uploadBankCardImage(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                // The raw String is parsed into a lookup keyed by "TYPE" and "CARDNUMBER", and
                // either key may be missing, giving null. If the parser returns null, no result is
                // sent, but loading still closes on the next line.
                SaxParser.parser(t)?.also {
                    view?.bankCardOcrResult(it["TYPE"], it["CARDNUMBER"])
                }
                view?.closeLoading()
            }

            override fun onError(throwable: ApiException) {
                // This toast shows throwable.toString(), unlike the first two methods, which show
                // throwable.msg.
                view?.showToast(throwable.toString())
                view?.closeLoading()
            }

        })
    }

    /**
     * Here view is used without safe calls, and the listener is typed for a nullable
     * AuthUploadPicResponse.
     */
    override fun idCardOcr(params: String) {
        authModel.uploadAuthPic(params, object : UenDataResponseListener<AuthUploadPicResponse?> {
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: AuthUploadPicResponse?) {
                view.closeLoading()
                view.idCardOcrResult(t!!)
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })
    }
}
