/*
 * Defines the view and presenter pair that requests information by a string parameter and shows
 * the returned response.
 */
package com.talnevel.dzgplus.ui.scan

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.InformationReturnResponse

interface BusinessInformationContract {

    interface View : IBaseView {
        /**
         * Receives the loaded response; the parameter type allows null.
         */
        fun getgetInfromationReturnSuccess(response: InformationReturnResponse?)
    }

    interface Presenter {
        //根据信息数据，回显信息
        fun getInfromationReturn(parame:String)
    }
}
