package com.talnevel.dzgplus.utils

import android.text.Editable
import android.widget.EditText
import com.talnevel.dzgplus.widget.text.SimpleTextWatcher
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

    /** Groups a bank card number in fours as it is typed: "6222 0000 1111 2222". */
    @JvmStatic
    fun formatBankCardInput(editText: EditText?) {
        editText ?: return
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                editable ?: return
                val grouped = editable.toString().replace(" ", "").chunked(4).joinToString(" ")
                if (grouped != editable.toString()) {
                    editable.replace(0, editable.length, grouped)
                }
            }
        })
    }

    @JvmStatic
    fun isAnyEmpty(vararg values: String?): Boolean = values.any { it.isNullOrEmpty() }

    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    /** Both null, or the same text. */
    fun isEqual(a: String?, b: String?): Boolean = a == b
}
