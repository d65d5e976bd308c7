/*
 * Gates on the freeze state and authentication state in AuthInfo. The check passes only when none
 * of five states applies: FREEZE, UNFREEZING, NO_AUTH, AUTH_FAIL or AUTH_REVIEW. When it fails,
 * doValid() shows a uenDialog with cancelAllow set to false, plus confirm and cancel buttons. Both
 * buttons end by calling SingleCall.getInstance().clear().
 */
package com.talnevel.dzgplus.service.valid

import android.support.v4.app.FragmentActivity
import com.talnevel.dzgplus.data.account.AuthFreezeStatus
import com.talnevel.dzgplus.data.account.AuthInfo
import com.talnevel.dzgplus.data.account.AuthStatus
import com.talnevel.dzgplus.service.interceptor.SingleCall
import com.talnevel.dzgplus.service.interceptor.Valid
import com.talnevel.dzgplus.ui.account.register.UploadShopInfoActivity
import com.talnevel.dzgplus.widget.dialog.uenDialog
import org.jetbrains.anko.startActivity

/**
 * 认证验证
 */
class AuthValid(private val activity: FragmentActivity) : Valid {

    companion object {
        const val TAG = "AuthValid"
    }

    /**
     * Either freeze state alone is enough to fail. For example, an account in AUTH_REVIEW fails
     * even when it is not frozen.
     */
    override fun check(): Boolean = !((AuthInfo.freezeStatus == AuthFreezeStatus.FREEZE)
            || (AuthInfo.freezeStatus == AuthFreezeStatus.UNFREEZING)
            || (AuthInfo.authStatus == AuthStatus.NO_AUTH)
            || (AuthInfo.authStatus == AuthStatus.AUTH_FAIL)
            || (AuthInfo.authStatus == AuthStatus.AUTH_REVIEW))


    override fun doValid() {
        uenDialog {
            activity = this@AuthValid.activity
            content = "您尚未完成实名认证，无法进行交易是否前往认证"
            confirm = "前往认证"
            cancel = "暂不认证"
            cancelAllow = false
            confirmClick {
                // Opens UploadShopInfoActivity with no extras, unlike the OCR check, which passes
                // FROMAUTHVAID.
                activity?.startActivity<UploadShopInfoActivity>()
                SingleCall.getInstance().clear()
            }
            cancelClick {
                // Declining calls the same clear as confirming, but opens no screen.
                SingleCall.getInstance().clear()
            }
        }
    }
}
