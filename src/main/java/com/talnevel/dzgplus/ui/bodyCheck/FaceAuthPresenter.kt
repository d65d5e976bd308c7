/*
 * Drives the face-authentication screen by turning each view request into a model call and routing
 * the asynchronous result back to the view. Network work is split across two models, a face-auth
 * model and a shop model, which both take the hosting activity as their lifecycle provider. Most
 * calls follow the same listener pattern: show loading on start, close it on success or error, and
 * then either forward the result to the view or toast the error text.
 */
package com.talnevel.dzgplus.ui.bodyCheck

import com.socks.library.KLog
import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.model.FaceAuthModel
import com.talnevel.dzgplus.data.model.ShopModel
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveChannelResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse
import com.talnevel.dzgplus.data.response.AuthFaceResponse
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class FaceAuthPresenter(view: FaceAuthContract.View, activity: FaceAuthActivity) :
    BasePresenter<FaceAuthContract.View, UenBaseActivity>(view, activity),
    FaceAuthContract.Presenter {


    /**
     * Both models are built lazily on first use. The activity must implement LifecycleProvider, or
     * the cast throws at that point rather than when the presenter is constructed.
     */
    private val faceAuthModel = lazy {
        FaceAuthModel(activity as LifecycleProvider<*>)
    }
    private val shopModel = lazy {
        ShopModel(activity as LifecycleProvider<*>)
    }

    /**
     * Unlike the other calls, this one never touches the view: it shows no loading, and both
     * success and error are only logged.
     */
    override fun getSelectAuthInfo(shopId: String) {
        faceAuthModel.value.getSelectAuthInfo(shopId, object :
            UenDataResponseListener<AuthFaceResponse> {
            override fun onStart(d: Disposable) {
            }

            override fun onSuccess(t: AuthFaceResponse) {
                KLog.d("FaceAuthPresenter", "AuthFaceResponse" + t.toString())
            }

            override fun onError(throwable: ApiException) {
                KLog.d("FaceAuthPresenter", "AuthFaceResponse:onError" + throwable.toString())
            }
        })
    }

    override fun getLiveChannel(shopId: String) {
        faceAuthModel.value.getAuthFaceLiveChannel(shopId, object : UenDataResponseListener<AuthFaceLiveChannelResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: AuthFaceLiveChannelResponse) {
                view?.closeLoading()
                // If the response has no channel number, setChannel is skipped, but the loading
                // indicator is still closed and no error is shown.
                t.channleNo?.let {
                    view?.setChannel(it)
                }
                KLog.d("FaceAuthPresenter", "AuthFaceLiveChannelResponse" + t.toString())
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                KLog.d("FaceAuthPresenter", "AuthFaceLiveChannelResponse:onError" + throwable.toString())
                view?.showToast(throwable.toString())
            }
        })
    }

    override fun getLiveToken(shopId: String) {
        faceAuthModel.value.getAuthFaceLiveToken(shopId, object : UenDataResponseListener<AuthFaceLiveTokenResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: AuthFaceLiveTokenResponse) {
                view?.closeLoading()
                // The view receives the whole token response rather than only the logged bizToken,
                // so it can read any of its fields.
                view?.showGetLiveTokenSuccess(t)
                KLog.d("FaceAuthPresenter", "AuthFaceLiveTokenResponse" + t.bizToken)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                KLog.d("FaceAuthPresenter", "AuthFaceLiveTokenResponse:onError" + throwable.toString())
                view?.showToast(throwable.toString())
            }
        })
    }

    /**
     * Only the request string goes to the model; livenessFilePath is captured by the listener and
     * handed back to the view with the auth result on success.
     */
    override fun getLiveAuth(request: String, livenessFilePath: String?) {

        faceAuthModel.value.getAuthFaceLiveAuth(request, object : UenDataResponseListener<AuthFaceLiveAuthResponse> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: AuthFaceLiveAuthResponse) {
                view?.closeLoading()
                KLog.d("FaceAuthPresenter", "AuthFaceLiveAuthResponse" + t.toString())
                view?.showGetLiveAuthSuccess(t, livenessFilePath)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                KLog.d("FaceAuthPresenter", "AuthFaceLiveTokenResponse:onError" + throwable.toString())
                view?.showToast(throwable.toString())
            }
        })

    }

    /**
     * The outcome is reported through authFaceSuccess or authFaceFail instead of a toast. The
     * returned string is only logged.
     */
    override fun sendLiveAuthInfo(request: String) {
        faceAuthModel.value.sendFaceAuthInfo(request, object : UenDataResponseListener<String> {
            override fun onStart(d: Disposable) {
                view?.showLoading()
            }

            override fun onSuccess(t: String) {
                view?.closeLoading()
                view?.authFaceSuccess()
                KLog.d("FaceAuthPresenter", "sendLiveAuthInfo" + t)
            }

            override fun onError(throwable: ApiException) {
                view?.closeLoading()
                view?.authFaceFail()
                KLog.d("FaceAuthPresenter", "sendLiveAuthInfo:onError" + throwable.toString())
            }
        })

    }

    /**
     * The block is invoked only on success, with the raw response. On error the caller gets no
     * callback, only the toast, so any follow-up step placed in the block does not run.
     */
    override fun saveIdCard(params: String, block: (CommonBaseResponse) -> Unit) {
        shopModel.value.saveIdCard(params,object : UenDataResponseListener<CommonBaseResponse>{
            override fun onStart(d: Disposable) {
                view.showLoading()
            }

            override fun onSuccess(t: CommonBaseResponse) {
                view.closeLoading()
                block.invoke(t)
            }

            override fun onError(throwable: ApiException) {
                view.closeLoading()
                KLog.d("FaceAuthPresenter", "saveIdCard:onError" + throwable.toString())
                view.showToast(throwable.toString())
            }


        })
    }
}
