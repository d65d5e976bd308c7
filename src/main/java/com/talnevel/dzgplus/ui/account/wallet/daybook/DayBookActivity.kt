package com.talnevel.dzgplus.ui.account.wallet.daybook

import android.widget.TextView
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R

/**
 * 账单, the wallet's bill entry (started with no extras).
 */
class DayBookActivity : UenBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_title_only

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "账单"
    }
}
