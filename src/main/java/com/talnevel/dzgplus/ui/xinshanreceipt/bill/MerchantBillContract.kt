/*
 * Declares the bill screen's presenter and view contract. The trade record list reports through
 * the View's success or fail method, while draw and mercQueryBalance answer through their blocks.
 */
package com.talnevel.dzgplus.ui.xinshanreceipt.bill

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.MerchantBalanceResponse
import com.talnevel.dzgplus.data.response.MerchantBillListResponse

interface MerchantBillContract {
    interface Presenter {
        fun queryTradeRecordList(params: String)

        /**
         * In MerchantBillPresenter, success comes with an empty msg and failure comes with the
         * ApiException msg.
         */
        fun draw(params: String, block: (success: Boolean, msg: String) -> Unit)

        fun mercQueryBalance(params: String, block: (data: MerchantBalanceResponse) -> Unit)
    }

    interface View : IBaseView {
        fun getTradeRecordListSuccess(data: MerchantBillListResponse)

        fun getTradeRecordListFail()
    }
}
