package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.CommonBaseResponse
import com.talnevel.dzgplus.data.response.PayMentTypeResponse

/**
 * openScanPay and openScanPayNew have identical signatures, so the compiler cannot catch a call
 * made to the wrong one. saveReportInfo and reportMerchant both deliver a non-null
 * CommonBaseResponse.
 */
interface IScanPayModel {

    /**
     * 获取通道费率
     *
     * @param params 请求参数
     *
     * @param response 回调函数
     */
    fun isOpenScan(params: String, response: UenDataResponseListener<PayMentTypeResponse>)

    /**
     * 开通微信 支付宝 银联
     *
     * @param  params 接口参数
     *
     * @param response 响应回调
     */
    fun openScanPay(params: String, response: UenDataResponseListener<String>)

    /**
     * 新的 扫码开通
     *
     * @param  params 接口参数
     *
     * @param response 响应回调
     */
    fun openScanPayNew(params: String, response: UenDataResponseListener<String>)

    /***
     * 直接保存数据，没有上报人
     *
     * @param params 接口参数
     *
     * @param response 响应回调
     */
    fun saveReportInfo(params: String, response: UenDataResponseListener<CommonBaseResponse>)

    /**
     * 上报用户
     *
     * @param params 请求参数
     *
     * @param response 回调函数
     */
    fun reportMerchant(params: String, response: UenDataResponseListener<CommonBaseResponse>)
}
