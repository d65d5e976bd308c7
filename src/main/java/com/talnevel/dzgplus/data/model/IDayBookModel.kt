package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.DayBookResponse
import com.talnevel.dzgplus.data.response.WithdrawInfoResponse
import com.talnevel.dzgplus.data.response.WithdrawParamResponse

/**
 * All three calls deliver nullable responses, so the listener must handle null. Nothing in this
 * interface orders the calls, so each can be made on its own.
 */
interface IDayBookModel {
    /**
     * 获取营业账本记录
     *
     * @param data 请求参数
     *
     * @param response 回调函数
     */
    fun getDayBookList(data: String, response: UenDataResponseListener<DayBookResponse?>)

    /**
     * 获取店铺可用余额
     *
     * @param data 请求参数
     *
     * @param response 回调函数
     */
    fun getShopBillInfoById(data: String, response: UenDataResponseListener<WithdrawInfoResponse?>)

    /**
     * 获取提现可配置信息
     *
     * @param data 请求参数
     *
     * @param response 回调函数
     */
    fun getWithdrawParam(data: String, response: UenDataResponseListener<WithdrawParamResponse?>)
}
