/*
 * Declares the two halves of the business filling screen: the presenter sends a submission or a
 * status query as a string, and the view gets the outcome back.
 */
package com.talnevel.dzgplus.ui.business_filling

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse

interface BusinessFillingContract {
    interface View : IBaseView {
        fun businessFillingTextSubmitSuccess()
        fun businessFillingTextSubmitFail(msg: String?)
        fun businessStatusRequestSuccess(t: BusinessFillingStatusResponse)
    }

    interface Presenter {
        fun postBusinessInfo(data: String)
        fun businessFillingStatusRequest(params: String)
    }
}
