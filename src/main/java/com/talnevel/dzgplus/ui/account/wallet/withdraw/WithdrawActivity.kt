package com.talnevel.dzgplus.ui.account.wallet.withdraw

import android.widget.TextView
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R

/**
 * 提现, the wallet's withdraw entry (started with no extras).
 */
class WithdrawActivity : UenBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_title_only

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "提现"
    }
}
