/*
 * Checks the hand-held ID card photo. check fails only when both User flags are set, and doValid
 * then shows a dialog with a single confirm button. That button opens UploadHandActivity and
 * clears SingleCall.getInstance().
 */
package com.talnevel.dzgplus.service.valid

import android.support.v4.app.FragmentActivity
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.service.interceptor.SingleCall
import com.talnevel.dzgplus.service.interceptor.Valid
import com.talnevel.dzgplus.ui.account.register.UploadHandActivity
import com.talnevel.dzgplus.widget.dialog.uenDialog
import org.jetbrains.anko.startActivity

/**
 * 检测用户有没有上传手持照
 */

class HandIdCardValid(private val activity: FragmentActivity) : Valid {

    /**
     * Example: both flags true gives !(true) = false, so the prompt is needed; any false flag
     * gives true.
     */
    override fun check(): Boolean {
        /**
         * 如果需要去持有身份证，去重新上传
         */
        return !(User.stockShopHoldIdCardIdCardAdd && User.isAdditionalHandCard)
    }

    override fun doValid() {

        // Only a confirm button is configured, and isCancelable is false, so the shown code gives
        // no other way out.
        uenDialog {
            activity = this@HandIdCardValid.activity
            content = "为响应监管要求，请补充身份证手持照信息，可开启继续交易"
            confirm = "前往补充"
            isCancelable = false
            cancelAllow = false
            confirmClick {
                activity?.startActivity<UploadHandActivity>()
                SingleCall.getInstance().clear()   //  删除队列
            }

        }
    }

}
