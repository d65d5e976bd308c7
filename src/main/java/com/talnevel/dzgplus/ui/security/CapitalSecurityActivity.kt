package com.talnevel.dzgplus.ui.security

import android.widget.TextView
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R

/**
 * 资金保障服务, the home grid's capital-security tile (started with no extras).
 */
class CapitalSecurityActivity : UenBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_title_only

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "资金保障服务"
    }
}
