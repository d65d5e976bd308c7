package com.talnevel.dzgplus.ui.main.dealing

import com.talnevel.dzgplus.data.response.DealHistoryResponse
import com.talnevel.dzgplus.data.response.NewBillSumResponse

/**
 * The dealing tab: the trade list page by page and the total of the chosen period.
 */
interface DealingContract {

    interface DealingView {
        fun showDealHistory(res: DealHistoryResponse?)

        fun showBillSum(res: NewBillSumResponse?)

        fun showLoading()

        fun showLoadError()

        fun showToast(msg: String?)
    }

    interface Presenter {
        fun queryDealHistory(params: String)

        fun queryBillSum(params: String)
    }
}
