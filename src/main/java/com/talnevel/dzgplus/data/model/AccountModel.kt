/*
 * Sends account requests (user check, verification codes, registration, token, login, password
 * changes, logout) and reports results only through the caller's UenDataResponseListener. Every
 * method follows the same path: an ApiUtil.api call becomes an Observable via HttpRxObservable,
 * the listener is wrapped in a named UenRxObserverListener, and both go into a RetrofitRequest.
 * That request is handed to the HttpManager singleton's doHttpDeal. The params string goes to the
 * API unchanged. The lifecycleProvider is the only state and is shared by all requests; the first
 * three methods branch on whether it is null, while the others pass it directly.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.baselib.net.retrofit.observer.HttpRxObserver
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.LoginResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

import io.reactivex.Observable

/**
 * lifecycleProvider may be null; each request method reads it when building its Observable.
 */
class AccountModel(private val lifecycleProvider:LifecycleProvider<*>?) {

    /**
     * 检查账户是否存在
     */
    fun checkUserExist(params: String, listener: UenDataResponseListener<String>) {
        // The provider is passed to HttpRxObservable only when present; otherwise the overload
        // without it is used.
        val observable = if (lifecycleProvider != null) {
            HttpRxObservable.getObservable(ApiUtil.api.checkUser(params),lifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.checkUser(params))
        }
        // The first argument is the name this request is given inside the observer, and the
        // listener receives the callbacks.
        val subscribe = UenRxObserverListener("checkUserExist", listener)
        val request = RetrofitRequest(subscribe, observable)
        // doHttpDeal starts the request and this method returns at once; the outcome reaches the
        // caller only through the listener.
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * 发送验证码
     */
    fun sendVerificationCode(params: String, listener: UenDataResponseListener<String>) {
        val observable = if (lifecycleProvider != null) {
            HttpRxObservable.getObservable(ApiUtil.api.getSendVerificationCode(params),lifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.getSendVerificationCode(params))
        }
        // The name given here is "getSendVerificationCode", not this method's own name.
        val subscribe = UenRxObserverListener("getSendVerificationCode", listener)
        val request = RetrofitRequest(subscribe, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * 注册账户
     */
    fun registerAccount(
        params: String,
        listener: UenDataResponseListener<String>
    ) {
        val observable = if (lifecycleProvider != null) {
            HttpRxObservable.getObservable(ApiUtil.api.registerAccount(params),lifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.registerAccount(params))
        }
        val subscribe = UenRxObserverListener("registerAccount", listener)
        val request = RetrofitRequest(subscribe, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    fun getTokenId(params: String, response: UenDataResponseListener<String>) {
        // Unlike the first three methods, lifecycleProvider is passed as is, even when null.
        val observable:Observable<String> = HttpRxObservable.getObservable(ApiUtil.api.getTokenId(params),lifecycleProvider)
        val subscribeWith: HttpRxObserver<String> =
            UenRxObserverListener("getTokenId", response)
        val retrofitRequest: RetrofitRequest<String> =
            RetrofitRequest(subscribeWith, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    fun login(params: String, response: UenDataResponseListener<LoginResponse>) {
        // Login is the only request in this class whose result is parsed into a typed response,
        // LoginResponse, rather than a String.
        val observable:Observable<LoginResponse> = HttpRxObservable.getObservable(ApiUtil.api.appLogin(params),lifecycleProvider)
        val subscribeWith: HttpRxObserver<LoginResponse> =
            UenRxObserverListener("login", response)
        val retrofitRequest: RetrofitRequest<LoginResponse> =
            RetrofitRequest(subscribeWith, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    fun changePassword(params: String, response: UenDataResponseListener<String>) {
        val observable:Observable<String> = HttpRxObservable.getObservable(ApiUtil.api.changePassword(params),lifecycleProvider)
        val subscribeWith: HttpRxObserver<String> =
            UenRxObserverListener("changePassword", response)
        val retrofitRequest: RetrofitRequest<String> =
            RetrofitRequest(subscribeWith, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    fun checkVerifyCode(params: String, response: UenDataResponseListener<String>) {
        val observable:Observable<String> = HttpRxObservable.getObservable(ApiUtil.api.checkVerificationCode(params),lifecycleProvider)
        val subscribeWith: HttpRxObserver<String> =
            UenRxObserverListener("checkVerifyCode", response)
        val retrofitRequest: RetrofitRequest<String> =
            RetrofitRequest(subscribeWith, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    fun forgetPassword(params: String, response: UenDataResponseListener<String>) {
        val observable:Observable<String> = HttpRxObservable.getObservable(ApiUtil.api.forgetPassword(params),lifecycleProvider)
        val subscribeWith: HttpRxObserver<String> =
            UenRxObserverListener("forgetPassword", response)
        val retrofitRequest: RetrofitRequest<String> =
            RetrofitRequest(subscribeWith, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * Logout follows the same pipeline, with a String result delivered to the listener.
     */
    fun appLoginOut(params: String, response: UenDataResponseListener<String>) {
        val observable:Observable<String> = HttpRxObservable.getObservable(ApiUtil.api.appLoginOut(params),lifecycleProvider)
        val subscribeWith: HttpRxObserver<String> =
            UenRxObserverListener("appLoginOut", response)
        val retrofitRequest: RetrofitRequest<String> =
            RetrofitRequest(subscribeWith, observable)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

}
