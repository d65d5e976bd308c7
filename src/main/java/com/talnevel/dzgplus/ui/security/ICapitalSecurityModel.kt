/*
 * Defines the two capital security requests. Each one reports through a UenDataResponseListener
 * typed to its response instead of returning a value.
 */
package com.talnevel.dzgplus.ui.security

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.InsuranceDetailsResponse

interface ICapitalSecurityModel {

    /**
     * 获取保险详情
     * @param listener 回调
     */
    fun insuranceDetails(params: String, listener: UenDataResponseListener<InsuranceDetailsResponse>)

    /**
     * 更新店铺开关
     * @param listener 回调
     */
    fun updateShopSwithc(params: String, listener: UenDataResponseListener<String>)


}
