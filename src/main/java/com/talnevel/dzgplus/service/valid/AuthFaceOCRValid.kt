/*
 * Gates on the OCR status held in AuthInfo. The check fails only when ocrAuthStatus is "1" or "2".
 * When it fails, doValid() builds a uenDialog with isCancelable and cancelAllow set to false and
 * only a confirm button. Confirming opens UploadShopInfoActivity with the extra "FROMAUTHVAID" to
 * "authvaid", then calls SingleCall.getInstance().clear().
 */
package com.talnevel.dzgplus.service.valid

import android.support.v4.app.FragmentActivity
import com.talnevel.dzgplus.data.account.AuthInfo
import com.talnevel.dzgplus.service.interceptor.SingleCall
import com.talnevel.dzgplus.service.interceptor.Valid
import com.talnevel.dzgplus.ui.account.register.UploadShopInfoActivity
import com.talnevel.dzgplus.widget.dialog.uenDialog
import org.jetbrains.anko.startActivity

/**
 * 人脸图片和本体上传验证
 */
class AuthFaceOCRValid(private val activity: FragmentActivity) : Valid {

    companion object {
        const val TAG = "AuthFaceOCRValid"
    }

    /**
     * Any other status passes. For example, "0" gives true and "2" gives false.
     */
    override fun check(): Boolean = !(AuthInfo.ocrAuthStatus == "1" || AuthInfo.ocrAuthStatus == "2")

    override fun doValid() {
        uenDialog {
            activity = this@AuthFaceOCRValid.activity
            content = "为响应监管要求，请补充完善实名信息，可开启继续交易"
            confirm = "前往补充"
            isCancelable = false
            cancelAllow = false
            confirmClick {
                activity?.startActivity<UploadShopInfoActivity>("FROMAUTHVAID" to "authvaid")
                SingleCall.getInstance().clear()
            }
        }
    }
}
