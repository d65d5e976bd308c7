/*
 * Turns amounts into display strings. The Double, String and Float overloads use DecimalFormat for
 * two decimals and thousands separators. formatInteger groups whole numbers. The change* helpers
 * do BigDecimal arithmetic and round to two places away from zero. Null or empty input gives
 * "0.00", except in formatInteger, which gives "---".
 */
package com.talnevel.dzgplus.utils

import android.text.TextUtils
import java.math.BigDecimal
import java.text.DecimalFormat

object AmountUtil {

    /**
     * 金额格式化 保留两位小数，增加千位符
     */
    fun formatAmountWithComma(amount: Double?): String {
        return if (amount != null) {
            // Zero is handled before formatting; other values go through the pattern, so
            // 1234567.891 becomes "1,234,567.89".
            if (amount == 0.00) "0.00" else DecimalFormat("#,##0.00").format(amount)
        } else "0.00"
    }

    /**
     * 金额格式化 保留两位小数，增加千位符
     */
    fun formatAmountWithComma(amount: String?): String {
        return when {
            TextUtils.isEmpty(amount) -> "0.00"
            amount?.toDouble() == 0.00 -> "0.00"
            else -> DecimalFormat("#,##0.00").format(amount?.toDouble())
        }
    }

    /**
     * 金额格式化 保留两位小数，增加千位符
     */
    fun formatAmountWithComma(amount: Float?): String {
        return if (amount != null) {
            if (amount == 0f) "0.00" else DecimalFormat("#,##0.00").format(amount)
        } else "0.00"
    }

    fun formatInteger(amount: String?): String {
        if (amount != null) {
            if (amount.isBlank()) {
                return "---"
            }
            // Strings that VerifyUtils does not accept as positive integers come back unchanged,
            // such as "12.5". Accepted ones are grouped by toInt and ",###", so "1234567" gives
            // "1,234,567".
            return if (!VerifyUtils.isPositiveInteger(amount)) {
                amount
            } else DecimalFormat(",###").format(amount.toInt())
        }
        return "---"
    }

    /**
     * With ROUND_UP, "1.231" gives "1.24" and "-1.231" gives "-1.24". A non-numeric string makes
     * the BigDecimal constructor throw.
     */
    fun changeTwoDecimals(text: String?): String {
        if (TextUtils.isEmpty(text)) {
            return "0.00"
        }
        // 舍入模式 ROUND_UP，向远离零的方向舍入
        return BigDecimal(text).setScale(2, BigDecimal.ROUND_UP).toString()
    }

    fun changeMultiplyDecimals(money: String, rate: String): String {
        return if (TextUtils.isEmpty(money) || TextUtils.isEmpty(rate)) {
            "0.00"
        } else {
            // "10" times "0.035" is 0.350, which gives "0.35". "3.333" times "1" rounds up to
            // "3.34".
            BigDecimal(money).multiply(BigDecimal(rate)).setScale(2, BigDecimal.ROUND_UP).toString()
        }
    }

    fun changeMultiplyNoDecimals(money: String, multiple: String): String {
        return if (TextUtils.isEmpty(money) || TextUtils.isEmpty(multiple)) {
            "0.00"
        } else {
            // toBigInteger drops the fraction toward zero, so "10.5" times "3" (31.5) gives "31".
            // Empty input still returns "0.00".
            BigDecimal(money).multiply(BigDecimal(multiple)).toBigInteger().toString()
        }
    }

    fun changeSubtractDecimals(money: String, rate: String): String {
        return if (TextUtils.isEmpty(money) || TextUtils.isEmpty(rate)) {
            "0.00"
        } else {
            // "5" minus "1.234" is 3.766, which rounds away from zero to "3.77".
            BigDecimal(money).subtract(BigDecimal(rate)).setScale(2, BigDecimal.ROUND_UP).toString()
        }
    }

}
