/*
 * Declares the red-packet requests: rule parameters, balance, the deduction voucher list and two
 * paged detail queries. Each takes one params String and answers only through a listener whose
 * response type is nullable, so callers must expect a null result.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.DeductionDetailListResponse
import com.talnevel.dzgplus.data.response.IntegralResponse
import com.talnevel.dzgplus.data.response.RedPacketListResponse
import com.talnevel.dzgplus.data.response.RulesResponse
import com.talnevel.dzgplus.data.response.SelectMerScoreDetailListResponse

/**
 * Paging for redPacketDetailList and selectMerScoreDetailList has to travel inside params, since
 * neither method has a separate page argument.
 */
interface IRedPacketModel {
    /**
     * 红包参数查询接口
     */
    fun selectRulesInfo(params: String, response: UenDataResponseListener<RulesResponse?>)

    /**
     * 红包金额查询接口
     */
    fun selectMerScoreInfo(params: String, response: UenDataResponseListener<IntegralResponse?>)

    /**
     * 获取抵扣券信息列表
     */
    fun redPacketList(params: String, response: UenDataResponseListener<RedPacketListResponse?>)

    /**
     * 红包信息分页查询
     */
    fun redPacketDetailList(params: String, response: UenDataResponseListener<DeductionDetailListResponse?>)

    /**
     * 红包明细分页查询
     */
    fun selectMerScoreDetailList(params: String, response: UenDataResponseListener<SelectMerScoreDetailListResponse?>)
}
