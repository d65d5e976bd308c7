/*
 * Sends the two app-version requests, version info and version config, and returns their results
 * through the caller's listener. Both methods use the same shape: choose a lifecycle-bound or
 * unbound observable, wrap the listener in a UenRxObserverListener tagged with the method name,
 * and hand the RetrofitRequest to the shared HttpManager. Unlike the other models here, it
 * implements no interface and checks the lifecycle provider itself, so it can be built with null.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.VersionConfigResponse
import com.talnevel.dzgplus.data.response.VersionInfoResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * 描述：App 版本相关的 model，也是 mvp 中的 model：
 * 用于实现 mvp 中 model 相关的业务，包括与接口交互返回数据
 */
class VersionModel(private val lifecycleProvider: LifecycleProvider<*>?) {

    /**
     * 获取版本信息
     */
    fun getVersionInfo(params: String, listener: UenDataResponseListener<VersionInfoResponse>) {
        // lifecycleProvider is a private val, so Kotlin smart-casts it to non-null inside this
        // branch, which lets the two-argument overload be called.
        val observable = if (lifecycleProvider != null) {
            HttpRxObservable.getObservable<VersionInfoResponse>(ApiUtil.api.getVersionInfo(params), lifecycleProvider)
        } else {//没有生命周期时不绑定
            HttpRxObservable.getObservable<VersionInfoResponse>(ApiUtil.api.getVersionInfo(params))
        }

        // Observer and observable have to be paired in one RetrofitRequest before doHttpDeal can
        // run the call.
        val observer = UenRxObserverListener("getVersionInfo", listener)
        val request = RetrofitRequest(observer, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * 获取版本配置
     */
    fun getVersionConfig(params: String, listener: UenDataResponseListener<VersionConfigResponse>) {
        // Same choice as in getVersionInfo: the two-argument overload when a provider exists, the
        // one-argument overload otherwise.
        val observable = if (lifecycleProvider != null) {
            HttpRxObservable.getObservable<VersionConfigResponse>(ApiUtil.api.getVersionConfig(params), lifecycleProvider)
        } else {//没有生命周期时不绑定
            HttpRxObservable.getObservable<VersionConfigResponse>(ApiUtil.api.getVersionConfig(params))
        }

        // The tag matches the method name, which keeps the two version requests apart.
        val observer = UenRxObserverListener("getVersionConfig", listener)
        val request = RetrofitRequest(observer, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

}
