package com.talnevel.dzgplus.data.response

import com.google.gson.annotations.SerializedName

/**
 * 描述: 账单详情数据实体
 */
data class BillDetail(
        @SerializedName("TRADEAMOUNT")
        val tradeAmount: String?, //交易总金额
        @SerializedName("MESSAGE")
        val msg: String?, //短信验证码
        @SerializedName("PAYAMOUNT")
        val payAmount: String?, //扣款金额
        @SerializedName("TRADEBANKNAME")
        val bankName: String?, //银行名称
        @SerializedName("TRADEFEE")
        val tradeFee: String?, //交易手续费
        @SerializedName("TRADETYPE")
        val tradeType: String?, //交易类型
        @SerializedName("TRADECARD")
        val tradeCard: String?, //交易银行卡
        @SerializedName("INSFEE")
        val insFee: String?,

        @SerializedName("CARDNO")
        val cardNo: String?, //信用卡卡号
        @SerializedName("FEE")
        val fee: String?,
        @SerializedName("TRAFFICTRADE")
        val haveServiceFee: String?, //交易是否收取服务费
        @SerializedName("TRAFFICAMOUNT")
        val serviceFee:String?, //服务费金额
        @SerializedName("DEDUCTREMARK")
        val deductRemark:String?, //扣款备注
        @SerializedName("DEDUCTTRADEFEE")
        val deductTradeFee:String?, //每笔交易手续费
        @SerializedName("DEDUCTSINGLEFEE")
        val deductSingleFee:String?, //单个交易的手续费
        @SerializedName("DEPOSITAMOUNT")
        val depositAmount: String?,//第三方押金金额
        @SerializedName("FUNDARRIVALTYPE")
        val fundArrivalType: String?//资金到账成功标识
)
