/*
 * Presenter for the shop registration and verification screens: each method passes a prepared
 * parameter string to the auth, shop or account model and handles the reply in a listener. Every
 * listener except the login one shows the loading indicator when the request starts. Each listener
 * hides the indicator when a result or error arrives. Results go either to a view callback or to a
 * lambda supplied by the caller. Errors become toasts, except for the OCR status retry and the
 * login error codes. Some replies are XML strings that SaxParser turns into a key map before
 * fields are read.
 */
package com.talnevel.dzgplus.ui.account.register

import android.graphics.Bitmap

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.utils.xml.SaxParser
import com.talnevel.dzgplus.data.account.Shop
import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.AccountModel
import com.talnevel.dzgplus.data.model.AuthModel
import com.talnevel.dzgplus.data.model.IAuthModel
import com.talnevel.dzgplus.data.model.IShopModel
import com.talnevel.dzgplus.data.model.ShopModel
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse
import com.talnevel.dzgplus.data.response.AuthUploadPicResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.LoginResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.UenSPHelper

import io.reactivex.disposables.Disposable

/**
 *Describe         上传图片的Presenter
 */

class UpLoadShopInfoPresenter(view: UpLoadShopInfoContract.View, activity: UenBaseActivity) :
        BasePresenter<UpLoadShopInfoContract.View, UenBaseActivity>(view, activity), UpLoadShopInfoContract.Presenter {

    /**
     * Models are created on first use, and each is tied to the activity's lifecycle. The activity
     * must also implement LifecycleProvider, otherwise the cast throws when the model is first
     * touched.
     */
    private val authModel: IAuthModel by lazy { AuthModel(activity as LifecycleProvider<*>) }
    private val shopModel: IShopModel by lazy {  ShopModel(this.activity as LifecycleProvider<*>) }
    private val accountModel: AccountModel by lazy { AccountModel(activity as LifecycleProvider<*>) }

    override fun uploadAuthImage(params: String) {
        authModel.uploadAuthPic(params, object : UenDataResponseListener<AuthUploadPicResponse?> {

            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            // A null response throws here after the indicator is hidden, so the view receives no
            // result.
            override fun onSuccess(t: AuthUploadPicResponse?) {
                view.closeLoading()
                view.showAuthUploadPicResult(t!!)
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    override fun uploadBankCardImage(params: String) {
        authModel.uploadBankCardImage(params, object : UenDataResponseListener<String> {

            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            // The reply is XML; SaxParser maps its tags to values. TYPE and CARDNUMBER may be
            // missing and are then passed as null.
            override fun onSuccess(t: String) {
                val map = SaxParser.parser(t)
                if (map != null) {
                    view?.bankCardOcrResult(map["TYPE"], map["CARDNUMBER"])
                }
                // Loading is hidden whether or not parsing gave a map, so a null map just skips
                // the OCR result.
                view?.closeLoading()

            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.closeLoading()
            }
        })
    }

    /**
     * 实名认证
     * @param params 加密字符串
     */
    override fun realNameAuth(params: String) {
        // The reply body is ignored; only a successful completion matters.
        authModel.realNameAuth(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.realNameAuthSuc()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.toString())
            }
        })
    }

    /**
     * 实名认证(含联网确认返回)
     * @param params 加密字符串
     * @param block 联网成功回调
     */
    override fun realNameAuthTwo(params: String, block: () -> Unit) {
        // Same request as realNameAuth, but on success the caller's block runs instead of the view
        // callback, so the caller decides what follows.
        authModel.realNameAuth(params, object : UenDataResponseListener<String> {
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

    override fun perfectShopInfo(params: String) {
        shopModel.zgbPerfectShopInfo(params, object : UenDataResponseListener<String?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            // The response body is ignored, so a null reply still counts as success.
            override fun onSuccess(t: String?) {
                view?.closeLoading()
                view?.perfectShopInfoSuccess()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.toString())
            }
        })
    }

    companion object {
        /**
         * This counter lives in the companion object, so every presenter instance shares it and it
         * survives the screen being recreated.
         */
        var switchOCRStatusTime = 0
    }

    override fun switchOCRStatus() {
        // Shop.shopId must be set before this call; a null id throws before any request is made.
        authModel.faceAuthedOpen(ParamManager.INSTANCE.flashPay(Shop.shopId!!), object : UenDataResponseListener<AuthFaceStatusResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: AuthFaceStatusResponse) {
                view?.closeLoading()
                view?.showUploadIdCard(t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                // Failures are retried up to two times. Starting from 0, the first error sets the
                // count to 1 and retries, and the second sets it to 2 and retries. The third error
                // resets the count to 0 and shows the message, so at most three requests are made.
                if (switchOCRStatusTime < 2){
                    switchOCRStatusTime ++
                    switchOCRStatus()
                }else{
                    switchOCRStatusTime = 0
                    view?.showToast(throwable.msg)
                }
            }
        })
    }

    /**
     * The bitmap is not sent by this method. It is handed back to the view together with the OCR
     * response so the screen can show the image it uploaded.
     */
    override fun uploadIdCardImage(params: String, bitmap: Bitmap) {
        shopModel.uploadOcrImage(params, object : UenDataResponseListener<UploadOcrImageResponse?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: UploadOcrImageResponse?) {
                view?.closeLoading()
                // The response is forced non-null; a null reply throws after loading is hidden.
                view?.showBitmap(bitmap, t!!)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    override fun checkFaceAuthed(params: String) {
        shopModel.checkFaceAuthed(params, object : UenDataResponseListener<AuthFaceStatusResponse?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: AuthFaceStatusResponse?) {
                view?.closeLoading()
                // The view receives the face-auth status, which it uses to show the authenticated
                // name.
                view?.showAuthName(t!!)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * 开启OCR关闭人脸识别
     */
    override fun ocrOpenAndFaceCloseSwitch(block: (AuthFaceStatusResponse) -> Unit) {
        // Like switchOCRStatus, this needs a non-null Shop.shopId and builds its own parameters
        // from it. It has no retry, and on success the caller's block receives the status
        // response.
        shopModel.ocrOpenAndFaceCloseSwitch(ParamManager.INSTANCE.flashPay(Shop.shopId!!), object : UenDataResponseListener<AuthFaceStatusResponse?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: AuthFaceStatusResponse?) {
                view?.closeLoading()
                block(t!!)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    override fun saveShopOCRInfo(params: String, block: () -> Unit) {
        shopModel.saveShopOCRInfo(params, object : UenDataResponseListener<AuthFaceStatusResponse?> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            // The status in the reply is discarded; the block only signals completion.
            override fun onSuccess(t: AuthFaceStatusResponse?) {
                view?.closeLoading()
                block()
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    override fun tokenId(params: String, block: (String) -> Unit) {
        accountModel.getTokenId(params, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: String) {
                view.closeLoading()
                // If the map has a TOKENID key whose value is null, an empty string is passed to
                // the block. If there is no map or no key, RSPMSG is shown, or the fixed failure
                // text when that is also absent.
                val map = SaxParser.parser(t)
                if (map != null && map.containsKey("TOKENID")) {
                    block(map["TOKENID"] ?: "")
                } else {
                    view.showToast(map?.get("RSPMSG") ?: "获取TOKEN失败")
                }
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    override fun login(params: String, pwd: String) {
        accountModel.login(params, object : UenDataResponseListener<LoginResponse> {

            // No loading indicator is shown for login, yet both outcomes still call closeLoading.
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: LoginResponse) {
                view.closeLoading()
                // The phone number is forced non-null, so a reply without it throws before
                // anything is saved. The phone, password and time are stored before User.init, so
                // saved credentials and the user state are updated together on success.
                UenSPHelper.userPhone = t.phoneNumber!!
                UenSPHelper.loginPwdStr = pwd
                UenSPHelper.lastLoginTime = System.currentTimeMillis()
                User.init(t)
                // The view only learns whether the terminal type, number and Bluetooth flag form a
                // valid terminal.
                view.loginResult(Terminal.isValidTerminal(t.termType, t.termNo, t.btSupport))
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                // Only a ServerException cause carries a business code. Any other cause, and any
                // unlisted code, falls back to a toast of the whole exception.
                when (throwable.cause) {
                    is ServerException -> {
                        when ((throwable.cause as ServerException).code) {
                            "4045" -> view.userLoginInvalid() //用户未登录或登陆已过期
                            "4048" -> view.userLoginFreeze() //用户已冻结，无权操作
                            else -> view.showToast(throwable.toString())
                        }
                    }
                    else -> view.showToast(throwable.toString())
                }
            }
        })
    }

    /**
     * The caller's block gets the save response; a null reply throws after loading is hidden.
     */
    override fun saveIdCard(params: String,block :(CommonBaseResponse)->Unit) {
                shopModel.saveIdCard(params, object : UenDataResponseListener<CommonBaseResponse?> {

                    override fun onStart(d: Disposable) {
                        view.showLoading()
                    }

                    override fun onSuccess(t: CommonBaseResponse?) {
                        view.closeLoading()
                        block(t!!)
                    }

                    override fun onError(throwable: ApiException) {
                        view.closeLoading()
                        view.showToast(throwable.toString())
                    }
                })
            }

    }
