package com.talnevel.dzgplus.ui.settings

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Sixty seconds before another SMS code may be asked for. The get-code button shows the seconds
 * left and stays disabled until the count ends.
 */
class CodeCountDown(private val button: TextView) : CountDownTimer(60000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        button.isEnabled = false
        button.text = "${millisUntilFinished / 1000}S后重新获取"
    }

    override fun onFinish() {
        button.isEnabled = true
        button.text = "重新获取"
    }
}
