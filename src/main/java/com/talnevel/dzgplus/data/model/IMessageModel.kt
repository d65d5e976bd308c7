package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.InnerMessageResponse
import com.talnevel.dzgplus.data.response.MessageResponse
import com.talnevel.dzgplus.data.response.MessageTotalResponse

/**
 * All four calls deliver nullable results. messageRead returns only a String, so callers that need
 * to know whether the read succeeded must look at that value or at the listener's error path.
 */
interface IMessageModel {

    /**
     * 获取消息列表
     * params 请求参数
     * listener 回调函数
     */
    fun messageList(params: String, listener: UenDataResponseListener<MessageResponse?>)

    /**
     * 获取标记已读
     * params 请求参数
     * listener 回调函数
     */
    fun messageRead(params: String, listener: UenDataResponseListener<String?>)

    /**
     * 获取消息总数信息
     * params 请求参数
     * listener 回调函数
     */
    fun messageTotal(params: String, listener: UenDataResponseListener<MessageTotalResponse?>)

    /**
     * 获取站内消息详情
     * params 请求参数
     * listener 回调函数
     */
    fun innerMessage(params: String, listener: UenDataResponseListener<InnerMessageResponse?>)
}
