/*
 * Binds a typed terminal number to the shop in two server calls. The tap looks up the terminal's
 * type. showTerminalType, called back with that type, shows it and sends the bind for the same
 * number with the user's phone and shop id. Only a successful bind sets the result and closes the
 * screen; after a failed one the screen stays open and nothing is shown here.
 */
package com.talnevel.dzgplus.ui.terminal

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.talnevel.dzgplus.data.account.Shop
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.response.BindTerminalResponse
import com.talnevel.dzgplus.data.response.TerminalTypeResponse
import com.talnevel.dzgplus.global.TransCode
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R

/**
 * 扫码绑定终端: started for result (request code 100) by ChooseBindTypeActivity and TerminalTypesActivity.
 * The terminal number entered is looked up (its type), then bound to the shop; a bind reports RESULT_OK.
 */
class BindTerminalActivity : UenBaseActivity(), BindTerminalContract.View {

    private val presenter by lazy { BindTerminalPresenter(this, this) }

    /**
     * Set on each tap before the lookup and read again when the type comes back, so the bind uses
     * the number that was looked up.
     */
    private var terminalNo = ""

    override fun getLayoutId() = R.layout.terminal_activity_bind

    override fun init() {
        findViewById<TextView>(R.id.tvTitleBarCenter).text = "绑定机具"
        findViewById<TextView>(R.id.tvBind).setOnClickListener {
            terminalNo = findViewById<EditText>(R.id.etTerminalNo).text.toString().trim()
            if (terminalNo.isEmpty()) showToast("请输入机具号") else presenter.getTerminalType(ParamManager.INSTANCE.getTerminalType(terminalNo))
        }
    }

    override fun showTerminalType(resp: TerminalTypeResponse) {
        findViewById<TextView>(R.id.tvTerminalType).text = resp.termType
        presenter.bindTerminal(ParamManager.INSTANCE.bindTerminal(TransCode.BIND_TERMINAL, User.phoneNum ?: "", null, terminalNo, Shop.shopId ?: "", ""), terminalNo)
    }

    override fun bindTerminalResult(success: Boolean, resp: BindTerminalResponse?, msg: String?) {
        if (success) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showLoading() {
        showLoading(null, false)
    }

    override fun closeLoading() {
        dismissLoading()
    }
}
