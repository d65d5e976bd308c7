/*
 * Declares the order-side requests: placing a trade order, the card-control rate check, the
 * industry list, the cashback-deduct coupon status and the terminal activity flag. Every method
 * returns Unit, so each result comes back only through its UenDataResponseListener.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.CashbackDeductShopCouponResponse
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse
import com.talnevel.dzgplus.data.response.IndustryListResponse
import com.talnevel.dzgplus.data.response.MerchantRateResponse

/**
 * merchantRate and terminalActivityStatus share their names with IPosTransactionModel and
 * IDealModel, but their nullability differs. Here merchantRate's response is non-null and
 * terminalActivityStatus's is nullable, which is the reverse of those two interfaces.
 */
interface IOrderModel {
    /**
     * 下单接口
     *
     * @param tradeAmount 订单交易金额
     *
     * @param phoneNumber 产品号码
     *
     * @param tradeType 交易类型
     */
    fun tradeOrder(tradeAmount: String, phoneNumber: String, tradeType: String, ins: String, listener: UenDataResponseListener<String>)

    /**
     * 卡控接口
     */
    fun merchantRate(tranCode: String, shopId: String, listener: UenDataResponseListener<MerchantRateResponse>)

    /**
     * 获取行业列表接口
     */
    fun getIndustryList(shopId: String, listener: UenDataResponseListener<IndustryListResponse?>)

    /**
     * 获取返现抵扣优惠券接口
     */
    fun getCashbackDeductShopCouponStatus(shopId: String, tranCode: String, terminalNo: String, listener: UenDataResponseListener<CashbackDeductShopCouponResponse?>)

    /**
     * 终端是否开启活动;1.是 2.否
     *
     * @param params  请求参数
     *
     * @param response 回调函数
     */
    fun terminalActivityStatus(params: String, response: UenDataResponseListener<DealActivityInfoResponse?>)
}
