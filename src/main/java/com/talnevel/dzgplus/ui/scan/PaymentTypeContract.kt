/*
 * Declares the view callbacks and presenter request for checking a shop's scan-payment status,
 * with a nullable success response.
 */
package com.talnevel.dzgplus.ui.scan

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.PayMentTypeResponse

interface PaymentTypeContract{

    interface View: IBaseView{
       fun  getShopScanOpenPayStatusSuccess(response: PayMentTypeResponse?)
        fun  getShopScanOpenPayStatusfail()
    }

    interface Presenter{
       fun  getShopScanOpenPayStatus(params:String)
    }

}
