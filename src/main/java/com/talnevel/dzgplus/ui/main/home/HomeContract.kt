/*
 * Declares the home tab's contracts: two view interfaces the presenter can report to, and a
 * presenter whose requests all take a string parameter. HomeView has loading, toast, per-section
 * result and generic failure callbacks. View extends IBaseView with success callbacks that mostly
 * mirror a presenter request by name. Some presenter methods also take lambdas, so the caller can
 * react to that request directly.
 */
package com.talnevel.dzgplus.ui.main.home

import com.talnevel.baselib.base.IBaseView
import com.talnevel.dzgplus.data.response.BannerAdsResponse
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse
import com.talnevel.dzgplus.data.response.FastInMerchantQuotaResponse
import com.talnevel.dzgplus.data.response.FlashPayResponse
import com.talnevel.dzgplus.data.response.HomeActivityAwardResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MarqueeTextResponse
import com.talnevel.dzgplus.data.response.RedPacketStatusResponse
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse
import com.talnevel.dzgplus.data.response.XinShanShopInfoResponse

interface HomeContract {

    /**
     * The home tab as HomeFragment implements it and HomePresenter drives it.
     */
    interface HomeView {
        fun onLoadingShow()

        fun onLoadingHide()

        fun showToast(message: String?)

        fun onBannerAdsLoaded(data: BannerAdsResponse?)

        fun onMarqueeLoaded(data: MarqueeTextResponse?)

        fun onShopRegisterAddressLoaded(data: ShopRegisterAddressResponse?)

        fun onInsuranceSwitchLoaded(data: InsuranceSwitchResponse?)

        fun onFlashPayLoaded(data: FlashPayResponse?)

        fun showStatus(data: BusinessFillingStatusResponse?)

        fun onFastInMerchantQuotaLoaded(data: FastInMerchantQuotaResponse?)

        fun onHomeActivityAwardLoaded(data: HomeActivityAwardResponse?)

        fun onQuotaRequestSuccess()

        fun onRedPacketRemoved()

        fun onRefreshPending()

        /**
         * errorType and errorCode are plain Ints, so their meanings are set by the caller, not by
         * this contract.
         */
        fun onRequestFailed(errorType: Int, errorCode: Int, errorMsg: String?)

        fun onDataCleared()
    }

    /**
     * Callbacks pair with Presenter requests by name, for example getBanner with getBannerSuccess
     * and flashPaySubmit with flashPaySubmitSuccess.
     */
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

    interface Presenter{
        fun flashPayResquest(params : String)

        fun flashPaySubmit(params : String)

        fun businessFillingStatusRequest(params : String)

        fun redPacketStatus(params : String)

        /**
         * The error code reaches block as a String, unlike the Int errorCode in
         * HomeView.onRequestFailed.
         */
        fun autoAdd(params : String, block: (errorCode:String) -> Unit)

        fun getMarqueeText(params: String)

        /**
         * Takes two caller-supplied callbacks instead of reporting through a View method.
         */
        fun xinShanShopStatus(params : String, showBlock : () -> Unit, hideBlock : () -> Unit)

        /**
         * finish receives no arguments, so the caller gets no response data from it.
         */
        fun getVersionConfig(params : String, finish : () -> Unit)

        fun getShopAddress(params : String)

        /**
         * Shop info is handed only to block, because no View callback takes
         * XinShanShopInfoResponse.
         */
        fun getXinShanShopInfo(params : String, block: (data:XinShanShopInfoResponse) -> Unit)

        fun updateShopLocationAddress(params : String)

        fun getBanner(params: String)

        fun insOdSwithc(params: String)
    }
}
