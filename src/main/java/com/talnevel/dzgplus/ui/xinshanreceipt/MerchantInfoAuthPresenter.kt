/*
 * Serves the merchant information screen by passing each request's params string to XinShanModel
 * along with a listener that turns callback phases into view calls. Every operation shows loading
 * on start and closes it on success or error. On success the result goes to the view or to a block
 * supplied by the caller, and on error a toast is shown. Because the view is accessed with ?.,
 * callbacks that arrive when the view is null change nothing on screen. The toast text differs by
 * operation: exception msg, prefixed msg, or the exception's toString().
 */
package com.talnevel.dzgplus.ui.xinshanreceipt

import android.graphics.Bitmap
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.common.BaseXmlResponse
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.XinShanModel
import com.talnevel.dzgplus.data.response.FileUploadResponse
import com.talnevel.dzgplus.data.response.MainBankInfoResponse
import com.talnevel.dzgplus.data.response.MerchantInfoResponse
import com.talnevel.dzgplus.data.response.XinShanSubmitResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class MerchantInfoAuthPresenter(view: MerchantInfoContract.View, activity: UenBaseActivity) :
    BasePresenter<MerchantInfoContract.View, UenBaseActivity>(view, activity),
    MerchantInfoContract.Presenter {
    /**
     * Lazy, so the model is created with the presenter's activity on the first request.
     */
    private val xinShanModel: XinShanModel by lazy { XinShanModel(this.activity) }
    /**
     * The bitmap is not sent to the model; on success it goes back to the view together with the
     * upload response.
     */
    override fun fileUpload(params: String, bitmap: Bitmap) {
        xinShanModel.fileUpload(params, object : UenDataResponseListener<FileUploadResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: FileUploadResponse) {
                view?.closeLoading()
                view?.showBitmap(bitmap, t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })

    }

    override fun fetchMainBank(params: String) {
        xinShanModel.fetchMainBank(params, object : UenDataResponseListener<MainBankInfoResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: MainBankInfoResponse) {
                view?.closeLoading()
                view?.fetchMainBank(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                // The error message is prefixed with a fixed text so the user sees that the bank
                // lookup failed.
                view?.showToast("未查询到银行信息:" + throwable.msg)
            }
        })
    }

    override fun submit(params: String, block: (entity: XinShanSubmitResponse) -> Unit) {
        xinShanModel.submit(params, object : UenDataResponseListener<XinShanSubmitResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            // The caller's block runs before the toast of the response's msg, so the caller acts
            // on the result first.
            override fun onSuccess(t: XinShanSubmitResponse) {
                view?.closeLoading()
                block(t)
                view?.showToast(t.msg)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                // The toast shows the exception's toString() rather than its msg.
                view?.showToast(throwable.toString())
            }
        })
    }

    override fun modifyBase(params: String, block: () -> Unit) {
        xinShanModel.modifyBase(params, object : UenDataResponseListener<BaseXmlResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: BaseXmlResponse) {
                view?.closeLoading()
                block()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    override fun modifySettle(params: String, block: () -> Unit) {
        // The String response is ignored; success only closes loading and runs the caller's block.
        xinShanModel.modifySettle(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                block()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.toString())
            }
        })

    }

    override fun merchantQuery(params: String, block: (entity: MerchantInfoResponse) -> Unit) {
        xinShanModel.merchantQuery(params, object : UenDataResponseListener<MerchantInfoResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            // No toast on success; the caller's block is the only place the merchant info is used.
            override fun onSuccess(t: MerchantInfoResponse) {
                view?.closeLoading()
                block(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.toString())
            }
        })
    }

}
