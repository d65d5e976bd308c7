package com.talnevel.dzgplus.widget.wheel.dialog

/**
 * One row of a date wheel: the year, month or day number, labelled by its type
 * (DateTimeWheelDialog.SHOW_YEAR, SHOW_YEAR_MONTH, SHOW_YEAR_MONTH_DAY).
 */
class DateItem(val type: Int, val value: Int) {

    override fun toString(): String = when (type) {
        DateTimeWheelDialog.SHOW_YEAR -> "${value}年"
        DateTimeWheelDialog.SHOW_YEAR_MONTH -> String.format("%02d月", value)
        else -> String.format("%02d日", value)
    }
}
