/*
 * Pairs the withdrawal-password screen callbacks with the requests that trigger them. Setting,
 * changing or resetting the password, or sending an SMS code, is answered through a matching
 * success method on the view.
 */
package com.talnevel.dzgplus.ui.account.wallet.withdraw.pwd

import com.talnevel.baselib.base.IBaseView

/**
 * （修改/忘记/新）提现密码
 * */
interface WithdrawalPwdContract {

    interface View : IBaseView {
        //新密码
        fun newWithdrawPwdSucceed()
        //修改密码
        fun updateWithdrawPwdSucceed()
        //忘记密码
        fun forgetWithdrawPwdSucceed()
        /**
         * Receives the server message, which may be null, when a reset fails.
         */
        fun forgetWithdrawPwdfail(msg:String?)
        //发送短信验证码
        fun sendMsgValidatorSucceed()
    }

    interface Presenter {
        /**设置新提现密码*/
        fun setNewWithdrawPwd(data: String)
        /**修改密码*/
        fun updateWithdrawPwd(data: String)
        /**忘记密码*/
        fun forgetWithdrawPwd(data: String)
        /**修改密码前输入支付密码验证*/
        fun checkPayPwd(data: String)
        /**发送短信验证码*/
        fun sendMsgValidator(data: String)
    }


}
