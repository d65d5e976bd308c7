/*
 * Presenter for adding or changing a receiving card: it passes string request params to lazily
 * built models and turns each callback into calls on the view. Most requests show the loading
 * indicator when they start and close it on success or error. uploadLocation is the exception and
 * shows no loading at all. Results go to view callbacks, or to caller-supplied lambdas for the
 * voice request. All view calls use a nullable reference, so they are skipped when the view is
 * null.
 */
package com.talnevel.dzgplus.ui.account.card

import android.arch.lifecycle.Lifecycle
import android.graphics.Bitmap

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.utils.xml.SaxParser
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AuthModel
import com.talnevel.dzgplus.data.model.CardModel
import com.talnevel.dzgplus.data.model.ICardModel
import com.talnevel.dzgplus.data.model.IShopModel
import com.talnevel.dzgplus.data.model.ShopModel
import com.talnevel.dzgplus.data.response.BankInfoResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.ShopDepositStateResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity

import io.reactivex.disposables.Disposable

class ReceiveCardAddPresenter(view: ReceiveCardAddContract.View,activity: UenBaseActivity) :
        BasePresenter<ReceiveCardAddContract.View, UenBaseActivity>(view, activity), ReceiveCardAddContract.Presenter {

    /**
     * Each model is created on first use by casting the activity to LifecycleProvider, so that
     * cast is only checked then and throws ClassCastException if the activity does not implement
     * it.
     */
    private val cardModel: ICardModel by lazy {  CardModel((activity as LifecycleProvider<Lifecycle.Event>)) }
    private val authModel by lazy { AuthModel(activity as LifecycleProvider<Lifecycle.Event>) }
    private val shopModel: IShopModel by lazy { ShopModel((activity as LifecycleProvider<Lifecycle.Event>)) }


    override fun ocrBankCard(params: String) {
        authModel.uploadBankCardImage(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                // The OCR reply arrives as an XML string and is parsed into a map here. When
                // parsing yields null, the view gets no result, but loading is still closed below.
                val result: Map<String, String?>? = SaxParser.parser(t)
                if (result != null) {
                    // Either key may be missing, so type and cardNumber can be null and are passed
                    // through as is.
                    val type = result["TYPE"]
                    val cardNumber = result["CARDNUMBER"]
                    view?.bankCardOcrResult(type,cardNumber)
                }
                // Loading closes after the result callback here, while the other handlers close it
                // first.
                view?.closeLoading()
            }

            override fun onError(throwable: ApiException) {
                // This uses the exception's toString rather than msg, unlike most handlers here.
                view?.showToast(throwable.toString())
                view?.closeLoading()
            }
        })
    }

    override fun getBankInfo(params: String) {
        cardModel.getBankInfo(params,object :UenDataResponseListener<BankInfoResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: BankInfoResponse) {
                view?.closeLoading()
                view?.getBankInfoSuccess(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }

        })
    }

    override fun checkBankCard(params: String) {
        cardModel.checkBankCard(params,object :UenDataResponseListener<CommonBaseResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: CommonBaseResponse) {
                view?.closeLoading()
                view?.checkBankCardSuccess()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }

        })
    }

    /**
     * Add and change both end at receiveCardAddOrChangeSuccess, and the response body is ignored.
     */
    override fun receiveCardAdd(params: String) {
        cardModel.receiveCardAdd(params,object :UenDataResponseListener<String?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String?) {
                view?.closeLoading()
                view?.receiveCardAddOrChangeSuccess()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }

        })
    }

    override fun receiveCardChange(params: String) {
        cardModel.receiveCardChange(params,object :UenDataResponseListener<String?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String?) {
                view?.closeLoading()
                view?.receiveCardAddOrChangeSuccess()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }

        })
    }

    /**
     * commitWhenSuccess is handed back unchanged on success so the view can decide whether to
     * continue submitting. No loading is shown for this background request.
     */
    override fun uploadLocation(params: String,commitWhenSuccess: Boolean,clickCommit:Boolean) {
        cardModel.uploadLocation(params,object :UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(res: String) {
                view?.uploadLocationSuccess(commitWhenSuccess)
            }

            override fun onError(throwable: ApiException) {
                // When the user pressed commit, a failed location upload is reported as success
                // with true, so the submit flow still continues. Otherwise the error is dropped
                // without any view call.
                if (clickCommit){//如果不是完全失败，用户点击了提交按钮，才会继续调用接口，否则不进行任何操作
                    view?.uploadLocationSuccess(true)
                }
            }

        })
    }

    /**
     * Only params are sent; the bitmap is not uploaded here and is just returned to the view
     * alongside the response.
     */
    override fun uploadIdCardImage(params: String, bitmap: Bitmap) {
        cardModel.uploadOcrImage(params, object : UenDataResponseListener<UploadOcrImageResponse?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }
            override fun onSuccess(t: UploadOcrImageResponse?) {
                view?.closeLoading()
                // The response is asserted non-null, so a null body throws here instead of
                // reaching showBitmap.
                view?.showBitmap(bitmap, t!!)
            }
            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                // let on msg only scopes the toast call and adds no null check.
                throwable.msg.let { view?.showToast(it) }
            }
        })
    }

    /**
     * Results go to the caller's lambdas instead of view callbacks: block on success, errorBlock
     * on failure.
     */
    override fun baiDuVoiceRequest(params: String,errorBlock:()->Unit,block: (ShopDepositStateResponse) -> Unit) {
        shopModel.baiDuVoice(params,object :UenDataResponseListener<ShopDepositStateResponse?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: ShopDepositStateResponse?) {
                view?.closeLoading()
                // block receives the response after a non-null assertion, so a null body throws
                // before block runs.
                block(t!!)
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.closeLoading()
                // errorBlock runs only after the toast and the closing of loading.
                errorBlock()
            }

        })
    }

}
