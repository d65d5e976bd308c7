package com.talnevel.dzgplus.data.response

/**
 * 商户冻结详情对象
 */
data class FreezeInfo(
    var actualFreezeAmt: String?, //实际冻结金额
    var createTimeStr: String?, //创建时间
    var freezeAmt: String?, //冻结金额
    var freezeReason: String?, //冻结原因
    var balance: String?, //余额
    var shopName: String?, //店铺名称
    var shopNo: String?, //店铺编号
)
