/*
 * Declares the view and presenter sides of the capital security screen. It loads insurance channel
 * details and updates the insurance channel, with a result callback on the view for each.
 */
package com.talnevel.dzgplus.ui.security

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.InsuranceDetailsResponse

interface CapitalSecurityContract {

    interface View : IBaseView {
        /**
         * 获取保险渠道信息
         */
        fun getinsuranceDetails(response: InsuranceDetailsResponse?)

        /**
         * 更新保险渠道成功回调
         */
        fun getupdateInsuranceChannel()



    }

    interface Presenter {

        /**
         * 获取保险渠道信息
         */
        fun getinsuranceDetailsReturn(parame: String)


        /**
         * 更新保险渠道
         */
        fun updateInsuranceChannel( parame: String)


    }
}
