package com.talnevel.dzgplus.ui.account

import android.widget.TextView
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R

/**
 * 电签小票: opened from the trade detail with extras trade_no and msg (the receipt's text that the
 * trade detail read); shows both.
 */
class OrderTicketActivity : UenBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_order_ticket

    override fun init() {
        findViewById<TextView>(R.id.tvTicketTradeNo).text = intent.getStringExtra("trade_no")
        findViewById<TextView>(R.id.tvTicketMsg).text = intent.getStringExtra("msg")
    }
}
