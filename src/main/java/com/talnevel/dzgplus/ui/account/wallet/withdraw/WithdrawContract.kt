/*
 * Contract for the withdrawal screen. It has four presenter requests, each taking one string. They
 * are answered by view callbacks for account info, payment-password status, the pre-withdrawal
 * check and the withdrawal itself, including its failure message.
 */
package com.talnevel.dzgplus.ui.account.wallet.withdraw

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.AccountInfoPreResponse
import com.talnevel.dzgplus.data.response.AccountInfoResponse
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse

class WithdrawContract {

    interface View : IBaseView {
        fun withdrawalInfoSuccess(data: AccountInfoResponse?)
        fun withdrawalPwdSuccess()
        fun withdrawCashPreSuccess(data: AccountInfoPreResponse?)
        /**
         * Receives the error message of a failed withdrawal; the presenter also shows the same
         * message as a toast.
         */
        fun withdrawalPwdfail(msg: String?)
        fun withdrawCashPreStart()
        fun checkPaySuccess(data: CheckPayStatusResponse?)
    }

    interface Presenter {

        fun withdrawalInfo(data: String)

        fun checkPayPwd(data: String)

        fun withdrawalInfoPre(data: String)//账户提现

        fun withdrawalPwd(data: String)//账户提现
    }

}
