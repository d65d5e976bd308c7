package com.talnevel.dzgplus.utils

/**
 * A form field's text as the merchant requests send it: without the spaces the inputs group
 * numbers with.
 */
object FieldFormatter {

    @JvmStatic
    fun formatFiled(value: String): String = value.replace(" ", "").trim()
}
