/*
 * Drives the face, ID-card and OCR authentication steps of registration. Each method passes a
 * request string to one of three lazily built models and turns the asynchronous callback into view
 * updates or a caller-supplied lambda. Most calls show progress in onSubscribe and hide it on
 * success or error. requestAuthStatus shows a loading indicator that requestAuthCode later hides.
 * resetAuth keeps a retry counter in the companion object, so the counter is shared by every
 * instance.
 */
package com.talnevel.dzgplus.ui.account.register

import android.graphics.Bitmap
import io.reactivex.disposables.Disposable
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.utils.xml.SaxParser
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.api.AuthApi
import com.talnevel.dzgplus.data.api.BankCardAuthApi
import com.talnevel.dzgplus.data.api.ShopModel
import com.talnevel.dzgplus.data.api.ShopServiceImpl
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.model.AccountModel
import com.talnevel.dzgplus.data.response.AuthFaceStatusResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.LoginResponse
import com.talnevel.dzgplus.data.response.UploadOcrImageResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.dzgplus.utils.AppPrefs

/**
 * 注册逻辑
 */
class RegisterPresenter(view: AuthFaceContract.AuthFaceView,
                        activity: UenBaseActivity
): BasePresenter<AuthFaceContract.AuthFaceView, UenBaseActivity>(view,activity), AuthFaceContract.AuthFacePresenter {

    /**
     * Built with the activity on first use; serves the face image, face video and face status
     * requests.
     */
    private val authModel: AuthApi by lazy {
        BankCardAuthApi(activity)
    }

    /**
     * Built from the base presenter's lifecycle provider on first use; handles shop info, OCR,
     * face-check and ID-card calls.
     */
    private val shopModel: ShopModel by lazy {
        ShopServiceImpl(getLifecycleProvider<Any>())
    }

    /**
     * Serves the token lookup in checkAuthCode and the login in submitAuthInfo.
     */
    private val accountModel: AccountModel by lazy {
        AccountModel(activity)
    }

    /**
     * The response is XML text. SaxParser turns it into a map, and its TYPE and CARDNUMBER entries
     * go to showAuthInfo.
     */
    override fun requestFaceToken(params: String) {
        authModel.getAuthFaceImage(params, object : ResponseCallback<String> {
            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onSuccess(t: String) {
                val map = SaxParser.parser(t)
                // When the parser gives null, nothing is shown, but progress is still hidden on
                // the next step.
                if (map != null) {
                    view?.showAuthInfo(map["TYPE"], map["CARDNUMBER"])
                }
                view?.hideProgress()
            }

            override fun onError(throwable: ApiException) {
                view?.showToast(throwable.toString())
                view?.hideProgress()
            }
        })
    }

    /**
     * Uses the same face-video request as verifyAuthFace but ignores the body. On success it
     * replaces the progress indicator with the loading indicator.
     */
    override fun requestAuthStatus(params: String) {
        authModel.getAuthFaceVideo(params, object : ResponseCallback<String> {
            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onSuccess(t: String) {
                view?.hideProgress()
                view?.showLoading()
            }

            override fun onError(throwable: ApiException) {
                view?.hideProgress()
                view?.showToast(throwable.toString())
            }
        })
    }

    /**
     * Same request as requestAuthStatus. The caller's block runs only on success, so on error the
     * caller gets a toast and nothing else.
     */
    override fun verifyAuthFace(params: String, block: () -> Unit) {
        authModel.getAuthFaceVideo(params, object : ResponseCallback<String> {
            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onSuccess(t: String) {
                view?.hideProgress()
                block()
            }

            override fun onError(throwable: ApiException) {
                view?.hideProgress()
                view?.showToast(throwable.toString())
            }
        })
    }

    /**
     * On success this also hides the loading indicator that requestAuthStatus showed.
     */
    override fun requestAuthCode(params: String) {
        shopModel.perfectShopInfo(params, object : ResponseCallback<String> {
            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onSuccess(t: String) {
                view?.hideProgress()
                view?.hideLoading()
            }

            override fun onError(throwable: ApiException) {
                view?.hideProgress()
                view?.showToast(throwable.toString())
            }
        })
    }

    companion object {
        /**
         * Counts consecutive failed resetAuth requests. It lives in the companion object, so every
         * presenter instance reads and writes the same value.
         */
        var retryCount = 0
    }

    /**
     * Builds the request from ShopInfoStore.shopId, which must be non-null here or !! throws
     * before any request is sent. A failure triggers a new request. For example, fail → retryCount
     * 1 → retry fails → 2 → retry fails → counter reset to 0 and toast, so a chain makes at most
     * three requests.
     */
    override fun resetAuth() {
        val data = ParamServiceProvider.instance.getParamService().queryShopFee(ShopInfoStore.shopId!!)
        authModel.getAuthFaceStatus(data, object : ResponseCallback<AuthFaceStatusResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onSuccess(t: AuthFaceStatusResponse) {
                view?.hideProgress()
                // Cleared on success so the next chain starts again from zero.
                retryCount = 0
                view?.showAuthFaceResult(t)
            }

            override fun onError(throwable: ApiException) {
                view?.hideProgress()

                if (retryCount < 2) {
                    // The retry calls resetAuth again, so its onSubscribe shows progress again
                    // right after the hide above.
                    retryCount++
                    resetAuth()
                } else {
                    retryCount = 0
                    view?.showToast(throwable.msg)
                }
            }
        })
    }

    /**
     * Only params are uploaded. The bitmap is handed back to showOcrResult together with the
     * response, so the view can pair the image with its OCR result.
     */
    override fun uploadAuthImage(params: String, bitmap: Bitmap) {
        shopModel.uploadOcrImage(params, object : ResponseCallback<UploadOcrImageResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onSuccess(t: UploadOcrImageResponse) {
                view?.hideProgress()
                view?.showOcrResult(bitmap, t)
            }

            override fun onError(throwable: ApiException) {
                view?.hideProgress()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Reports the face-check result through showAuthFaceStatus rather than through a lambda.
     */
    override fun requestAuthResult(params: String) {
        shopModel.checkFaceAuthed(params, object : ResponseCallback<AuthFaceStatusResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onSuccess(t: AuthFaceStatusResponse) {
                view?.hideProgress()
                view?.showAuthFaceStatus(t)
            }

            override fun onError(throwable: ApiException) {
                view?.hideProgress()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Builds the same shop-id request as resetAuth but sends it through switchOcrOpenFaceClose and
     * hands the result to block. There is no retry, and block is skipped on error.
     */
    override fun queryAuthFaceStatus(block: (status: AuthFaceStatusResponse) -> Unit) {
        //商户编号
        val data = ParamServiceProvider.instance.getParamService().queryShopFee(ShopInfoStore.shopId!!)
        shopModel.switchOcrOpenFaceClose(data, object : ResponseCallback<AuthFaceStatusResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onSuccess(t: AuthFaceStatusResponse) {
                view?.hideProgress()
                block(t)
            }

            override fun onError(throwable: ApiException) {
                view?.hideProgress()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * The response is not inspected; block only signals that the save request succeeded.
     */
    override fun confirmAuth(params: String, block: () -> Unit) {
        shopModel.saveShopOcrInfo(params, object : ResponseCallback<AuthFaceStatusResponse> {
            override fun onSubscribe(d: Disposable) {
                view?.showProgress()
            }

            override fun onSuccess(t: AuthFaceStatusResponse) {
                view?.hideProgress()
                block()
            }

            override fun onError(throwable: ApiException) {
                view?.hideProgress()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Looks for TOKENID in the parsed XML. If the key exists, block gets its value, or "" when
     * that value is null. Otherwise the toast shows RSPMSG, or the fixed fallback text when there
     * is no map or no RSPMSG.
     */
    override fun checkAuthCode(params: String, block: (result:String) -> Unit) {
        accountModel.getTokenId(params, object : ResponseCallback<String> {
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onSuccess(t: String) {
                view.hideProgress()
                val map = SaxParser.parser(t)
                if (map != null && map.containsKey("TOKENID")) {
                    block.invoke(map["TOKENID"] ?: "")
                } else {
                    val msg = map?.get("RSPMSG") ?: "获取TOKEN失败"
                    view.showToast(msg)
                }
            }

            override fun onError(throwable: ApiException) {
                view.hideProgress()
                view.showToast(throwable.toString())
            }

        })
    }

    override fun submitAuthInfo(params: String, pwd: String) {
        accountModel.login(params, object : ResponseCallback<LoginResponse> {
            // No progress is shown here, yet both outcomes call hideProgress.
            override fun onSubscribe(d: Disposable) {}

            override fun onSuccess(t: LoginResponse) {
                view.hideProgress()
                // On success the phone, the password passed in and the current time go to AppPrefs
                // before User is initialised from the response.
                AppPrefs.phone = t.phoneNumber!!
                AppPrefs.password = pwd
                AppPrefs.lastTime = System.currentTimeMillis()
                User.init(t)
            // Whether the terminal described by termType, termNo and btSupport is supported
            // decides if submit stays enabled.
            val aBoolean = AccountInfo.isTermSupported(t.termType, t.termNo, t.btSupport)
                view.setSubmitEnabled(aBoolean)
            }

            override fun onError(throwable: ApiException) {
                view.hideProgress()
                // Server error codes come from the ServerException wrapped as the cause. "4048"
                // leads to showSuccess, "4045" to showFailure, and any other code or cause type to
                // a toast.
                val cause = throwable.cause
                if (cause is ServerException) {
                    when (cause.code) {
                        "4048"-> {
                            view.showSuccess()
                        }
                        "4045"-> {
                            view.showFailure()
                        }
                        else -> {
                            view.showToast(throwable.toString())
                        }
                    }
                } else {
                    view.showToast(throwable.toString())
                }

            }

        })
    }

    /**
     * Saves the ID-card data and passes the whole response to block without checking its contents;
     * on error block is skipped.
     */
    override fun submitAuthFace(params: String, block: (result: CommonBaseResponse) -> Unit) {
        shopModel.saveIdCard(params, object : ResponseCallback<CommonBaseResponse> {
            override fun onSubscribe(d: Disposable) {
                view.showProgress()
            }

            override fun onSuccess(t: CommonBaseResponse) {
                view.hideProgress()
                block(t)
            }

            override fun onError(throwable: ApiException) {
                view.hideProgress()
                view.showToast(throwable.toString())
            }
        })
    }


}
