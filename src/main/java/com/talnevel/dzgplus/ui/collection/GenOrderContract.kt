/*
 * Declares how a screen asks its presenter to create a POS order and gets back either the order or
 * an error signal.
 */
package com.talnevel.dzgplus.ui.collection

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.PosOrder
import com.talnevel.dzgplus.data.trade.PosTradeType

interface GenOrderContract {
    interface View : IBaseView {
        fun showOrderInfo(order: PosOrder)
        fun showOrderInfoError()
    }

    interface Presenter {
        fun posOrderRequest(tradeAmount: String, phoneNum: String, posTradeType: PosTradeType, terminalSn: String, insurance: Boolean)
    }
}
