/*
 * Gates on User.isBindBankCard. The check passes only when that flag is true. When it fails,
 * doValid() shows a uenDialog with cancelAllow set to false, plus confirm and cancel buttons.
 * Confirming opens ReceiveCardActivity, and both buttons call SingleCall.getInstance().clear().
 */
package com.talnevel.dzgplus.service.valid

import android.support.v4.app.FragmentActivity
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.service.interceptor.SingleCall
import com.talnevel.dzgplus.service.interceptor.Valid
import com.talnevel.dzgplus.ui.account.card.ReceiveCardActivity
import com.talnevel.dzgplus.widget.dialog.uenDialog
import org.jetbrains.anko.startActivity

/**
 * 绑卡验证
 */
class BindCardValid(private val activity: FragmentActivity) : Valid {

    /**
     * The flag is used directly, with no negation as in BankInfoValid.
     */
    override fun check(): Boolean = User.isBindBankCard

    override fun doValid() {
        uenDialog {
            activity = this@BindCardValid.activity
            content = "请先绑定入账卡"
            confirm = "去绑定"
            cancel = "取消"
            cancelAllow = false
            confirmClick {
                activity?.startActivity<ReceiveCardActivity>()
                SingleCall.getInstance().clear()
            }
            cancelClick {
                // Cancelling calls the same clear as confirming, but opens no screen.
                SingleCall.getInstance().clear()
            }
        }
    }
}
