/*
 * Declares the card swiping screen's view and presenter. The presenter loads switches, merchant
 * and industry lists, rates and contactless quick pay parameters, keyed by odName or shopId. It
 * also handles insuring a trade, surrendering it and buying a security service. The view receives
 * each result through its own callback.
 */
package com.talnevel.dzgplus.ui.collection

import com.talnevel.baselib.base.IBaseView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.data.response.BuySecurityResponse
import com.talnevel.dzgplus.data.response.HighQualityMerchantListResponse
import com.talnevel.dzgplus.data.response.IndustryListResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MerchantListResponse
import com.talnevel.dzgplus.data.response.ShopRateResponse

interface SwipingCardContract {
    interface View : IBaseView {
        fun showAppBigShopSelectEnable(enable: Boolean)
        fun selectMerchantEnable(enable: Boolean)
        fun selectMerchantSuccess()
        fun showHighQualityList(response: HighQualityMerchantListResponse?)
        fun showMerchantList(merchants: List<MerchantListResponse.MerchantBean>?)
        fun showIndustryList(list: List<IndustryListResponse.IndustryBean>?, firstRequest: Boolean)
        fun showStandardPayRate(rate: ShopRateResponse?)
        fun showQuickPayContactLessParams(open: Boolean, singlePayLimit: String?, fee: String?)
        fun showQuickPayContactLessNotFee()
        /**
         * Insurance has separate success and failure callbacks that carry no data, unlike the
         * security service callbacks, which carry the response or the exception.
         */
        fun insuredSuccess()
        fun insuredFailure()
        fun insuranceSwitchState(response: InsuranceSwitchResponse?)
        fun buySecurityServiceSuccess(data: BuySecurityResponse?)
        /**
         * A failure carries the ApiException itself, which may be null, rather than a message
         * string.
         */
        fun buySecurityServiceError(data: ApiException?)
        fun surrenderResult()
    }

    interface Presenter {
        fun getAppBigShopSelect(odName: String, shopId: String)
        fun getSelectMerchantEnable(odName: String)
        fun getIndustryList(firstRequest: Boolean, shopId: String)
        fun getStandardPayRate(shopId: String)
        fun quickPayContactLessParams(shopId: String)
        fun insuranceSwitch(odName: String, shopId: String)
        fun buySecurityService(tradeAmount: String, shopId: String, odName: String)
        fun getHighQualitySwitchEnable(odName: String)
        fun getMerchantList(code: String?, page: Int, tradeType: String?, isShowLoading: Boolean)
        fun updateMerchantInfo(shopId: String, code: String, selectFlag: String, tradeType: String)
        /**
         * Every amount and identifier is passed as a String, so any formatting or conversion
         * happens beyond this interface.
         */
        fun insured(sumAmount: String, prmAmount: String, shopId: String, tradeAmount: String, tradeNo: String, compensateAmount: String, tradeType: String, odName: String)
        /**
         * Takes only the trade number, and surrenderResult carries no data, so that callback alone
         * cannot tell the view whether the surrender succeeded.
         */
        fun surrender(tradeNo: String)
    }
}
