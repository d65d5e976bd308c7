package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.DataRechargeResponse
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.dzgplus.data.response.DealDetailResponse
import com.talnevel.dzgplus.data.response.DealHistoryResponse
import com.talnevel.dzgplus.data.response.ImgStatusResponse

/**
 * terminalActivityStatus is also declared in IOrderModel, but there its listener takes
 * DealActivityInfoResponse?. The types differ only in nullability, so one method cannot override
 * both declarations.
 */
interface IDealModel {
    /**
     *获取交易历史
     *@param params请求参数
     */
    fun getDealHistory(params: String, response: UenDataResponseListener<DealHistoryResponse>)

    /**
     *获取交易详情
     *@param params请求参数
     */
    fun getDealDetail(params: String, response: UenDataResponseListener<DealDetailResponse>)

    /**
     *获取交易详情  数据推荐充值信息
     *@param params 请求参数
     */
    fun getDataRechargeList(params: String, response: UenDataResponseListener<DataRechargeResponse>)

    /**
     *获取终端面板是否需要开启小板功能，1.开启  2.不开启
     *@param params 请求参数
     */
    fun getImgStatus(params: String, response: UenDataResponseListener<ImgStatusResponse>)

    /**
     * 终端是否开启活动;1.是 2.否
     *
     * @param params  请求参数
     *
     * @param response 回调函数
     */
    fun terminalActivityStatus(params: String, response: UenDataResponseListener<DealActivityInfoResponse>)
}
