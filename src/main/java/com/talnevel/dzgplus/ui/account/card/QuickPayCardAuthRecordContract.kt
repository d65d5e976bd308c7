/*
 * Contract for loading the cards already bound for quick pay: the view receives a card list,
 * possibly null, or a failure callback.
 */
package com.talnevel.dzgplus.ui.account.card

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.BankCardRecordResponse

interface QuickPayCardAuthRecordContract {
    interface View : IBaseView {
        fun getCardAuthRecordSuccess(data: List<BankCardRecordResponse.CardInfo>?)

        fun getCardAuthRecordFail()
    }

    interface Presenter {
        fun getCardAuthRecord(params:String)
    }
}
