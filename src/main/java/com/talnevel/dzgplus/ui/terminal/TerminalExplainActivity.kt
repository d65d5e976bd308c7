package com.talnevel.dzgplus.ui.terminal

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.api.TerminalApi
import com.talnevel.dzgplus.data.api.TerminalModel
import com.talnevel.dzgplus.data.cache.AccountInfo
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * 机具说明: opened for result 101 from My terminal (its title-bar "?" icon, shown when the terminal
 * may be unbound); an OK result closes My terminal too. It explains the unbinding and unbinds the
 * terminal (terminalUnBinding) with the remark typed; the result is OK once the server has done it.
 */
class TerminalExplainActivity : UenBaseActivity() {

    private val terminalModel: TerminalModel by lazy { TerminalApi(this) }

    override fun getLayoutId(): Int = R.layout.activity_terminal_explain

    override fun initListener() {
        findViewById<TextView>(R.id.btnUnbindTerminal).setOnClickListener { unbind() }
    }

    private fun unbind() {
        val remark = findViewById<EditText>(R.id.etUnbindRemark).text.toString()
        // The tree names no TRANCODE for this call.
        val params = ParamManager.INSTANCE.terminalUnBinding("", AccountInfo.terminalNo ?: "", ShopInfoStore.shopId ?: "", remark)
        terminalModel.unbindTerminal(params, object : ResponseCallback<String> {
            override fun onSubscribe(d: Disposable) {
                showLoadingDialog()
            }

            override fun onSuccess(t: String) {
                dismissLoadingDialog()
                AccountInfo.terminalNo = null
                AccountInfo.termType = null
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(throwable: ApiException) {
                dismissLoadingDialog()
                showToast(throwable.msg)
            }
        })
    }
}
