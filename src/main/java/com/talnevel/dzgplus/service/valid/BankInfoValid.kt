/*
 * Gates on User.isAdditionalBankCard. The check fails whenever that flag is true. When it fails,
 * doValid() shows a uenDialog with isCancelable and cancelAllow set to false and only a confirm
 * button. Confirming opens ReceiveCardAddActivity with openType 1, then calls
 * SingleCall.getInstance().clear().
 */
package com.talnevel.dzgplus.service.valid

import android.support.v4.app.FragmentActivity
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.service.interceptor.SingleCall
import com.talnevel.dzgplus.service.interceptor.Valid
import com.talnevel.dzgplus.ui.account.card.ReceiveCardAddActivity
import com.talnevel.dzgplus.widget.dialog.uenDialog
import org.jetbrains.anko.startActivity

/**
 * 补传银行卡信息
 */
class BankInfoValid(private val activity: FragmentActivity) : Valid {

    /**
     * The flag is negated, so a true value makes the check fail.
     */
    override fun check(): Boolean = !User.isAdditionalBankCard

    override fun doValid() {
        uenDialog {
            activity = this@BankInfoValid.activity
            content = "为响应监管要求，请补充银行卡信息，可开启继续交易"
            confirm = "前往补充"
            isCancelable = false
            cancelAllow = false
            confirmClick {
                activity?.startActivity<ReceiveCardAddActivity>("openType" to 1)
                SingleCall.getInstance().clear()
            }
        }
    }
}
