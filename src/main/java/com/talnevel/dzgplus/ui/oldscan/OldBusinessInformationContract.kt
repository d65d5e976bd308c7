/*
 * Pairs a presenter request that takes one string parameter with the view callback that receives
 * the possibly null information-return response.
 */
package com.talnevel.dzgplus.ui.oldscan

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.InformationReturnResponse

interface OldBusinessInformationContract {
    interface Presenter {
        fun getInfromationReturn(parame: String)
    }
    interface View : IBaseView {
        fun getgetInfromationReturnSuccess(response: InformationReturnResponse?)
    }
}
