/*
 * Pairs a registration presenter, whose three requests each take one parameter string, with a view
 * that is told when a phone is available, when a code was sent, and whether registration
 * succeeded.
 */
package com.talnevel.dzgplus.ui.account.register

import com.talnevel.baselib.base.IBaseView

/**
 * @Description    注册账户
 */
interface RegisterAccountContract {

    interface Presenter {

        /**
         * 检测用户是否已存在
         */
        fun checkUserExist(params: String)

        /**
         * 发送验证码
         */
        fun sendVerificationCode(params: String)

        /**
         * 注册
         */
        fun registerAccount(params: String)

    }

    interface View : IBaseView {

        /**
         * 检测用户结果
         */
        fun phoneAvailable()

        /**
         * 获取验证码
         */
        fun sendCodeSuccess()

        /**
         * 注册账户
         */
        fun registerAccountResult(result: Boolean)

    }


}
