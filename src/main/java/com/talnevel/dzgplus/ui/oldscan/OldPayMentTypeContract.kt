/*
 * Pairs a request that takes one string id with the view callback that receives the possibly null
 * payment-type response.
 */
package com.talnevel.dzgplus.ui.oldscan

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.PayMentTypeResponse

interface OldPayMentTypeContract {
    interface Presenter {
        fun getShopScanOpenPayStatus(pmmerId: String)
    }
    interface View : IBaseView {
        fun getShopScanOpenPayStatusSuccess(response: PayMentTypeResponse?)
    }
}
