package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.MerchantRateResponse
import com.talnevel.dzgplus.data.response.ShopRateResponse
import com.talnevel.dzgplus.data.trade.PosTradeType

/**
 * trade takes its request as a Map, unlike the String-based models. merchantRate delivers a
 * nullable response here but a non-null one in IOrderModel. quickPayContactLessParams delivers a
 * raw String, so the caller parses the limits.
 */
interface IPosTransactionModel {
    /**
     * 交易请求接口
     *
     * @param posTradeType 交易类型
     *
     * @param params       请求数据
     *
     * @param listener     回调函数
     */
    fun trade(posTradeType: PosTradeType, params: Map<String, String>, listener: UenDataResponseListener<String>)

    /**
     * 卡控接口
     */
    fun merchantRate(tranCode: String, shopId: String, listener: UenDataResponseListener<MerchantRateResponse?>)

    /**
     * 获取基础费率
     * 获取终端的基础费率
     *
     * @param listener
     */
    fun getShopRate(tranCode: String, shopId: String, listener: UenDataResponseListener<ShopRateResponse?>)

    /**
     * 查询闪付配置
     * 接口 获取闪付配置信息。获取闪付的支持的卡组织，以及最大最小限额等。
     *
     * @param shopId 商户id
     *
     * @param listener
     */
    fun quickPayContactLessParams(shopId: String, listener: UenDataResponseListener<String>)

    /**
     * 签名上传接口
     *
     * @param tranCode 交易码
     *
     * @param phoneNum 电话号码
     *
     * @param terminalSn 终端sn码
     *
     * @param signImgUrl 签名图片Url
     *
     * @param terminalSerialNO 终端序列号
     *
     * @param listener 回调函数
     */
    fun signRequest(tranCode: String, phoneNum: String, terminalSn: String, signImgUrl: String, terminalSerialNO: String, listener: UenDataResponseListener<String>)
}
