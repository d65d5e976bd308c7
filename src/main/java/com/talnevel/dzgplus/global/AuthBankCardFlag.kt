package com.talnevel.dzgplus.global

/**
 * 是否支持银行卡类型
 */

object AuthBankCardFlag{

    /**
     * 只支持信用卡
     */
    const val FLAG_ONLY_CREDIT_CARD = "1"

    /**
     * 借记卡、信用卡都支持
     */
    const val FLAG_ALLOW_DEBIT_CARD = "0"

}
