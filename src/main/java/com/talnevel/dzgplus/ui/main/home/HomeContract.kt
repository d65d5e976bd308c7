package com.talnevel.dzgplus.ui.main.home

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.BannerAdsResponse
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse
import com.talnevel.dzgplus.data.response.FlashPayResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MarqueeTextResponse
import com.talnevel.dzgplus.data.response.RedPacketStatusResponse
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse
import com.talnevel.dzgplus.data.response.XinShanShopInfoResponse

interface HomeContract {

    interface View : IBaseView {
        fun flashPayResquestSuccess(data:FlashPayResponse?)

        fun flashPaySubmitSuccess()

        fun businessStatusRequestStart()

        fun businessStatusRequestSuccess(data:BusinessFillingStatusResponse?)

        fun redPacketStatusFail()

        fun redPacketStatusSuccess(data:RedPacketStatusResponse?)

        fun getMarqueeTextSuccess(data : MarqueeTextResponse)

        fun getShopAddressSuccess(data : ShopRegisterAddressResponse)

        fun updateShopLocationAddressSuccess()

        fun getBannerSuccess(data: BannerAdsResponse)

        fun insOdSwithcSuccess(data: InsuranceSwitchResponse)
    }

    /**
     * Every request takes its parameters as one String.
     */
    interface Presenter{
        fun flashPayResquest(params : String)

        fun flashPaySubmit(params : String)

        fun businessFillingStatusRequest(params : String)

        fun redPacketStatus(params : String)

        /**
         * The result goes to the lambda, not a View callback; block receives an error code string.
         */
        fun autoAdd(params : String, block: (errorCode:String) -> Unit)

        fun getMarqueeText(params: String)

        /**
         * Separate show and hide actions let the caller decide what each visibility change means.
         */
        fun xinShanShopStatus(params : String, showBlock : () -> Unit, hideBlock : () -> Unit)

        /**
         * finish takes no arguments, so it signals completion but carries no result.
         */
        fun getVersionConfig(params : String, finish : () -> Unit)

        fun getShopAddress(params : String)

        fun getXinShanShopInfo(params : String, block: (data:XinShanShopInfoResponse) -> Unit)

        fun updateShopLocationAddress(params : String)

        fun getBanner(params: String)

        fun insOdSwithc(params: String)
    }
}
