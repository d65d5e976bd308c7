/*
 * Sends the face-authentication requests: auth info lookup, live channel, live token, live auth
 * and sending auth info. Each input string is passed unchanged to an ApiUtil.api method, wrapped
 * with the model's lifecycleProvider, and submitted to HttpManager in a RetrofitRequest whose
 * UenRxObserverListener holds a tag and the caller's listener. The class enforces no order among
 * these calls, so any sequence they need must be kept by the caller. The nullable
 * lifecycleProvider is the only state.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.AuthFaceLiveAuthResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveChannelResponse
import com.talnevel.dzgplus.data.response.AuthFaceLiveTokenResponse
import com.talnevel.dzgplus.data.response.AuthFaceResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * One nullable lifecycle provider, given at construction, is passed to every request below.
 */
class FaceAuthModel(private val lifecycleProvider: LifecycleProvider<*>?) : IFaceAuthModel {
    /**
     * The shopId string goes straight to ApiUtil.api.getFaceSelectAuthInfo, so the model method
     * name and the API method name differ.
     */
    override fun getSelectAuthInfo(shopId: String, response: UenDataResponseListener<AuthFaceResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getFaceSelectAuthInfo(shopId), lifecycleProvider)
        val vCache = UenRxObserverListener<AuthFaceResponse>("getSelectAuthInfo", response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * Calls ApiUtil.api.getLiveChannelNo with the shopId and reports an
     * AuthFaceLiveChannelResponse.
     */
    override fun getAuthFaceLiveChannel(shopId: String, response: UenDataResponseListener<AuthFaceLiveChannelResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getLiveChannelNo(shopId), lifecycleProvider)
        val vCache = UenRxObserverListener<AuthFaceLiveChannelResponse>("getSelectAuthInfo", response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * Calls ApiUtil.api.getLiveGetToken with the same shopId input as the two methods above.
     */
    override fun getAuthFaceLiveToken(shopId: String, response: UenDataResponseListener<AuthFaceLiveTokenResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getLiveGetToken(shopId), lifecycleProvider)
        val vCache = UenRxObserverListener<AuthFaceLiveTokenResponse>("getAuthFaceLiveToken", response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * The caller must build liveAuthRequest as a string before calling, since it is passed
     * unchanged to ApiUtil.api.liveAuth.
     */
    override fun getAuthFaceLiveAuth(liveAuthRequest: String, response: UenDataResponseListener<AuthFaceLiveAuthResponse>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.liveAuth(liveAuthRequest), lifecycleProvider)
        val vCache = UenRxObserverListener<AuthFaceLiveAuthResponse>("getAuthFaceLiveAuth", response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }

    /**
     * The result type is a plain String, so the listener receives no structured response.
     */
    override fun sendFaceAuthInfo(authRequest: String, response: UenDataResponseListener<String>) {
        val observable = HttpRxObservable.getObservable(ApiUtil.api.authInfo(authRequest), lifecycleProvider)
        val vCache = UenRxObserverListener<String>("sendFaceAuthInfo", response)
        HttpManager.getInstance().doHttpDeal(RetrofitRequest(vCache, observable))
    }


}
