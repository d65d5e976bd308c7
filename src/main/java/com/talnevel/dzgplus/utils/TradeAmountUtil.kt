package com.talnevel.dzgplus.utils

import java.math.BigDecimal

/**
 * Trade amounts as the server and the reader take them.
 */
object TradeAmountUtil {

    /**
     * Yuan to fen, left-padded with zeros to 12 digits ("12.5" gives "000000001250"); null or blank
     * gives "0".
     */
    fun formatAmount2FenBeforeZero(amount: String?): String {
        if (amount == null || amount.trim() == "") {
            return "0"
        }
        return String.format("%012d", BigDecimal(amount).multiply(BigDecimal(100)).toInt())
    }
}
