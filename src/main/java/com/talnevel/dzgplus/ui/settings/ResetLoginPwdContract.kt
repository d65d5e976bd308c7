/*
 * Pairs a presenter for resetting the login password and sending a code with one view callback per
 * success.
 */
package com.talnevel.dzgplus.ui.settings

import com.talnevel.baselib.base.IBaseView

interface ResetLoginPwdContract {
    interface Presenter {
        fun resetLoginPassword(params: String, pwd: String)
        fun sendVerificationCode(params: String)
    }

    interface View : IBaseView {
        fun resetLoginPasswordSuccess(pwd: String)

        fun sendVerificationCodeSuccess()
    }
}
