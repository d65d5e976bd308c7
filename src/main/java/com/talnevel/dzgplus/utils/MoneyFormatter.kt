package com.talnevel.dzgplus.utils

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Amounts as the screens show them: yuan with two decimals; a missing or unreadable amount shows
 * as 0.00.
 */
object MoneyFormatter {

    @JvmStatic
    fun formatMoney(amount: String?): String {
        val value = amount?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString()
    }
}
