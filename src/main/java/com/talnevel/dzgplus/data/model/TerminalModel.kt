/*
 * Sends terminal requests: binding and unbinding, type lookup, listing the user's terminals, and
 * checking or changing the activity a terminal is bound to. Every method follows the same steps:
 * take the call from ApiUtil.api, pass it with the optional lifecycle provider to
 * HttpRxObservable.getObservable, wrap the caller's listener in a UenRxObserverListener tagged
 * with the method's own name, and hand the RetrofitRequest that pairs them to the shared
 * HttpManager instance. The methods return nothing, and results reach the caller only through the
 * listener. The lifecycle provider is the only state, and it is passed through even when null.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.ActivityInfoResponse
import com.talnevel.dzgplus.data.response.BindTerminalResponse
import com.talnevel.dzgplus.data.response.MyTerminalResponse
import com.talnevel.dzgplus.data.response.TerminalBindingActivityResponse
import com.talnevel.dzgplus.data.response.TerminalTypeInfo
import com.talnevel.dzgplus.data.response.TerminalTypeResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * Description : 终端model层
 */
class TerminalModel(private val lifecycleProvider: LifecycleProvider<*>?): ITerminalModel {

    /**
     * 终端绑定
     */
    override fun bindTerminal(params: String, listener: UenDataResponseListener<BindTerminalResponse>) {
        // Unlike VersionModel, no null check is made here: a null lifecycleProvider goes straight
        // into getObservable.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.bindTerminal(params), lifecycleProvider)
        // The tag is the method's own name; each method in this class passes a different one.
        val observer = UenRxObserverListener("bindTerminal", listener)
        val request = RetrofitRequest(observer, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * 根据终端号获取终端类型
     */
    override fun getTerminalType(deviceNo: String, listener: UenDataResponseListener<TerminalTypeResponse>) {
        // The device number is sent as the argument itself rather than as a prepared params string
        // like the other calls.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getTerminalType(deviceNo), lifecycleProvider)
        val observer = UenRxObserverListener("getTerminalType", listener)
        val request = RetrofitRequest(observer, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }

    /**
     * 获取终端类型列表
     */
    override fun getTerminalTypeList(params: String, listener: UenDataResponseListener<TerminalTypeInfo>) {
        // The listener is typed TerminalTypeInfo, the result of the getTerminalTypeInfoList call.
        val observable = HttpRxObservable.getObservable(ApiUtil.api.getTerminalTypeInfoList(params), lifecycleProvider)
        val observer = UenRxObserverListener("getTerminalTypeList", listener)
        val request = RetrofitRequest(observer, observable)
        HttpManager.getInstance().doHttpDeal(request)
    }
    /**
     * 终端解绑
     */
    override fun terminalUnBinding(params: String, response: UenDataResponseListener<String>) {
        // The listener is typed String, so the reply arrives as a string rather than as a response
        // object.
        val model = ApiUtil.api.terminalUnBinding(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("terminalUnBinding", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }

    /**
     * 我的终端
     */
    override fun myTerminal(params: String, response: UenDataResponseListener<MyTerminalResponse>) {
        // params goes through unchanged; building it is left to the caller.
        val model = ApiUtil.api.myTerminal(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("myTerminal", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }

    /**
     * 查询商户终端可绑定活动
     */
    override fun terminalPreBinding(params: String, response: UenDataResponseListener<TerminalBindingActivityResponse>) {
        // Delivers a TerminalBindingActivityResponse to the listener.
        val model = ApiUtil.api.getTerminalPreBinding(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("terminalPreBinding", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }

    /**
     * 终端变更活动前验证
     */
    override fun terminalPreChangeActivity(params: String, response: UenDataResponseListener<ActivityInfoResponse>) {
        // This check and terminalChangeActivity below are separate requests; nothing in this class
        // makes a caller run the check first.
        val model = ApiUtil.api.getTerminalPreChangeActivity(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("terminalPreChangeActivity", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }

    /**
     * 终端变更活动
     */
    override fun terminalChangeActivity(params: String, response: UenDataResponseListener<String>) {
        // The change result, like unbinding, reaches the listener as a String.
        val model = ApiUtil.api.getTerminalChangeActivity(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("terminalChangeActivity", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }
}
