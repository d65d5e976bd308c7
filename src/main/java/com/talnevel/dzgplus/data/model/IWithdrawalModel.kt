/*
 * Declares the withdrawal and payment-password operations a model must provide. Each takes a
 * prepared params string and returns nothing; results arrive only through the typed
 * UenDataResponseListener.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.AccountInfoPreResponse
import com.talnevel.dzgplus.data.response.AccountInfoResponse
import com.talnevel.dzgplus.data.response.CheckPayStatusResponse

interface IWithdrawalModel {
    fun withdrawalInfoModel(params: String, response: UenDataResponseListener<AccountInfoResponse>)
    /**
     * Password reset, initial password setup and the final withdrawCashModel all report success as
     * a bare String.
     */
    fun resetPayPwdModel(params: String, response: UenDataResponseListener<String>)
    fun checkPayPwdModel(params: String, response: UenDataResponseListener<CheckPayStatusResponse>)
    fun withdrawCashPreModel(params: String, response: UenDataResponseListener<AccountInfoPreResponse>)
    fun withdrawCashModel(params: String, response: UenDataResponseListener<String>)
    fun initialPayPwdModel(params: String, response: UenDataResponseListener<String>)
}
