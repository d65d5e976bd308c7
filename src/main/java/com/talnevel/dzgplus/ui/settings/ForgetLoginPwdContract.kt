/*
 * Declares the presenter and view pair for the forgotten-password flow: the presenter takes one
 * string of request parameters per step, and the view gets one callback per successful step.
 */
package com.talnevel.dzgplus.ui.settings

import com.talnevel.baselib.base.IBaseView

interface ForgetLoginPwdContract {
    interface Presenter {
        fun checkUser(params: String)
        fun sendVerificationCode(params: String)
        fun checkVerificationCode(params: String)
        fun forgetPassword(params: String)
    }

    interface View : IBaseView {
        fun phoneAvailable() //手机号可用

        fun sendVerificationCodeSuccess() //发送验证码成功

        fun checkVerificationCodeSuccess() //验证验证码成功

        fun forgetPasswordSuccess() //忘记密码请求成功
    }
}
