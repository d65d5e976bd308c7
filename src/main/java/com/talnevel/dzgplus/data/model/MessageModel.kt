/*
 * Sends message requests (list, total count, mark as read and internal notices) with the same flow
 * as the other models: pick an Observable for the endpoint with or without the optional lifecycle
 * provider, wrap the listener in a UenRxObserverListener, and submit a RetrofitRequest to
 * HttpManager. Callers pass a parameter string they have already built, so no ParamManager step
 * happens here. Every observer tag is TAG followed by the method name.
 */
package com.talnevel.dzgplus.data.model

import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.net.retrofit.HttpManager
import com.talnevel.baselib.net.retrofit.RetrofitRequest
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable
import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.InnerMessageResponse
import com.talnevel.dzgplus.data.response.MessageResponse
import com.talnevel.dzgplus.data.response.MessageTotalResponse
import com.talnevel.dzgplus.net.retrofit.UenRxObserverListener
import com.talnevel.dzgplus.net.retrofit.api.ApiUtil
import io.reactivex.Observable

/**
 * mLifecycleProvider is a public val, so callers can read it; every method here checks it for null
 * before choosing the getObservable overload.
 */
class MessageModel(val mLifecycleProvider: LifecycleProvider<*>?): IMessageModel {

    /**
     * The tag is joined to method names with no separator, so messageList's observer is tagged
     * "MessageModelmessageList".
     */
    private val TAG:String = "MessageModel"

    /**
     * 消息列表
     */
    override fun messageList(params: String, listener: UenDataResponseListener<MessageResponse?>) {
        // Declared nullable even though both branches assign it, and the nullable value is what
        // RetrofitRequest receives.
        val request: Observable<MessageResponse>?
        if (mLifecycleProvider != null){
            request = HttpRxObservable.getObservable(ApiUtil.api.messageList(params),mLifecycleProvider)
        } else {
            request = HttpRxObservable.getObservable(ApiUtil.api.messageList(params))
        }
        val observer = UenRxObserverListener(TAG+"messageList",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 消息总数
     */
    override fun messageTotal(params: String, listener: UenDataResponseListener<MessageTotalResponse?>) {
        // Same flow as messageList, aimed at the messageTotal endpoint and typed as
        // MessageTotalResponse.
        val request: Observable<MessageTotalResponse>?
        if (mLifecycleProvider != null){
            request = HttpRxObservable.getObservable(ApiUtil.api.messageTotal(params),mLifecycleProvider)
        } else {
            request = HttpRxObservable.getObservable(ApiUtil.api.messageTotal(params))
        }
        val observer = UenRxObserverListener(TAG+"messageTotal",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 消息已读
     */
    override fun messageRead(params: String, listener: UenDataResponseListener<String?>) {
        // The listener receives a String?, so any read-confirmation content is left to the caller
        // to interpret.
        val request = if (mLifecycleProvider != null){
            HttpRxObservable.getObservable(ApiUtil.api.messageRead(params),mLifecycleProvider)
        } else {
            HttpRxObservable.getObservable(ApiUtil.api.messageRead(params))
        }
        val observer = UenRxObserverListener(TAG+"messageRead",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }

    /**
     * 内部通知消息列表
     */
    override fun innerMessage(params: String, listener: UenDataResponseListener<InnerMessageResponse?>) {
        val request: Observable<InnerMessageResponse>?
        if (mLifecycleProvider != null){
            // The method is named innerMessage but calls the getInteriorMsg endpoint; its tag
            // below still uses innerMessage.
            request = HttpRxObservable.getObservable(ApiUtil.api.getInteriorMsg(params),mLifecycleProvider)
        } else {
            request = HttpRxObservable.getObservable(ApiUtil.api.getInteriorMsg(params))
        }
        val observer = UenRxObserverListener(TAG+"innerMessage",listener)
        val retrofitRequest = RetrofitRequest(observer, request)
        HttpManager.getInstance().doHttpDeal(retrofitRequest)
    }


}
