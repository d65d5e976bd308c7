/*
 * Sends the withdrawal requests: account info, a withdrawal calculation, the withdrawal itself,
 * and setting up, checking and resetting the payment password. Each of the six methods takes the
 * call from ApiUtil.api, wraps it in an observable with the possibly null lifecycle provider, tags
 * a UenRxObserverListener with the method's own name, and hands the resulting RetrofitRequest to
 * the shared HttpManager. The class keeps no state besides the provider and does not enforce any
 * order of calls, so the caller has to sequence steps such as calculating before withdrawing.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.AccountInfoPreResponse
import com.talnevel.dzgplus.data.response.AccountInfoResponse
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil

/**
 * Description : 提现模块
 */
class WithdrawModel(private val lifecycleProvider: LifecycleProvider<*>?) : IWithdrawalModel {

    /**
     * 提现账户信息
     */
    override fun withdrawalInfoModel(params: String, response: UenDataResponseListener<AccountInfoResponse>) {
        // Delivers an AccountInfoResponse to the caller's listener.
        val model = ApiUtil.api.getWithdrawAccountInfo(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("withdrawalInfoModel", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }

    /**
     * 提现计算
     */
    override fun withdrawCashPreModel(params: String, response: UenDataResponseListener<AccountInfoPreResponse>) {
        // The calculation returns an AccountInfoPreResponse and is a separate request from
        // withdrawCashModel; its result is not kept here.
        val model = ApiUtil.api.getWithdrawCashPre(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("withdrawCashPreModel", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }

    /**
     * 初始化支付密码
     */
    override fun initialPayPwdModel(params: String, response: UenDataResponseListener<String>) {
        // The reply arrives as a plain String, not as a response object.
        val model = ApiUtil.api.initialPayPwd(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("initialPayPwdModel", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }

    /**
     * 检查支付密码状态
     */
    override fun checkPayPwdModel(params: String, response: UenDataResponseListener<CheckPayStatusResponse>) {
        // Delivers a CheckPayStatusResponse; this class does not use it to decide between
        // initialPayPwdModel and resetPayPwdModel.
        val model = ApiUtil.api.checkPayPwd(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("checkPayPwdModel", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }

    /**
     * 提现接口
     */
    override fun withdrawCashModel(params: String, response: UenDataResponseListener<String>) {
        // The withdrawal itself; params is sent unchanged, whatever the calculation returned.
        val model = ApiUtil.api.getWithdrawCash(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("withdrawCashModel", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }
    /**
     *  重置支付密码
     */
    override fun resetPayPwdModel(params: String, response: UenDataResponseListener<String>) {
        // Like initialPayPwdModel, the reply reaches the listener as a String.
        val model = ApiUtil.api.resetPayPwd(params)
        val observable = HttpRxObservable.getObservable(model, lifecycleProvider)
        val rxObserverListener = UenRxObserverListener("resetPayPwdModel", response)
        val requestMsg = RetrofitRequest(rxObserverListener, observable)
        HttpManager.getInstance().doHttpDeal(requestMsg)
    }
}
