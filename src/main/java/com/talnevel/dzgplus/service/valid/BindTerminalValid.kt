/*
 * Checks whether a terminal is bound: check returns Terminal.isBind(), and when it does not pass,
 * doValid shows a dialog asking the user to bind one. Both dialog buttons clear
 * SingleCall.getInstance(), and confirming also opens ChooseBindTypeActivity.
 */
package com.talnevel.dzgplus.service.valid

import android.support.v4.app.FragmentActivity
import com.talnevel.dzgplus.data.account.Terminal
import com.talnevel.dzgplus.service.interceptor.SingleCall
import com.talnevel.dzgplus.service.interceptor.Valid
import com.talnevel.dzgplus.ui.terminal.ChooseBindTypeActivity
import com.talnevel.dzgplus.widget.dialog.uenDialog
import org.jetbrains.anko.startActivity

/**
 * 绑定终端验证
 */

class BindTerminalValid(private val activity: FragmentActivity) : Valid {

    override fun check(): Boolean {
        return Terminal.isBind()
    }

    override fun doValid() {
        uenDialog {

            // The dialog builder has its own activity property, so the labelled this@ reference is
            // needed to read the validator's field instead.
            activity = this@BindTerminalValid.activity
            content = "请先绑定终端"
            confirm = "去绑定"
            cancel = "取消"
            cancelAllow = false
            confirmClick {
                activity?.startActivity<ChooseBindTypeActivity>()
                // Both buttons clear SingleCall, so it is reset whichever the user picks.
                SingleCall.getInstance().clear()
            }
            cancelClick {
                //在点击取消按钮的时候
                SingleCall.getInstance().clear()
            }

        }
    }

}
