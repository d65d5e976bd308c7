/*
 * Passes a click to the subclass only if more than a second has elapsed since the last click it
 * passed.
 */
package com.talnevel.dzgplus.ui.listener

import android.view.View
import java.util.Calendar

abstract class NoDoubleClickListener :  View.OnClickListener {

    private val MIN_CLICK_DELAY_TIME = 1000
    private var lastClickTime: Long = 0

    abstract fun onNoDoubleClick(view: View)

    override fun onClick(v: View) {
        val calendar = Calendar.getInstance()
        val currentTime = calendar.timeInMillis
        // Strictly greater: a click exactly 1000 ms after the last passed one is dropped, and
        // dropped clicks leave lastClickTime unchanged.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            onNoDoubleClick(v)
        }
    }
}
