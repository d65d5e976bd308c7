/*
 * Pairs the presenter's deal-history request with the view's success and failure callbacks, which
 * both receive a possibly null response.
 */
package com.talnevel.dzgplus.ui.main.dealing

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.DealHistoryResponse

interface DealContract {

    interface View : IBaseView {

        fun getDealHistorySuccess(data: DealHistoryResponse?)

        fun getDealHistoryFail(data: DealHistoryResponse?)
    }

    interface Presenter {

        fun getDealHistory (params:String)
    }
}
