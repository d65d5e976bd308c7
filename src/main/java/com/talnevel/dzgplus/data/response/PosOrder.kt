package com.talnevel.dzgplus.data.response

import com.talnevel.dzgplus.data.trade.PosTradeType

/**
 * A trade order the server generated (generateOrder): its number, times, amount in yuan as the user
 * entered it, trade type, the terminal it is taken on and whether the big-shop selection applies.
 */
data class PosOrder(val tradeNo: String, val createTime: String, val expiredTime: String?, val tradeAmount: String,
                    val tradeType: PosTradeType, val terminalSn: String, val bigShopSelect: Boolean)
