/*
 * Contract pairing a day-book screen that receives a DayBookResponse, possibly null, with a
 * presenter that loads it from a string request.
 */
package com.talnevel.dzgplus.ui.account.wallet.daybook

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.DayBookResponse

interface DayBookContract {

    interface View : IBaseView {

        fun getDaybookSuccess(data: DayBookResponse?)

        fun getDaybookFail()
    }

    interface Presenter {

        fun getDayBookList(data: String)
    }
}
