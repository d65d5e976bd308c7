/*
 * Declares the merchant-circle requests: feature switches for high-quality and selected merchants,
 * big and small circle info, paged circle lists, circle updates, forced collection, security-fund
 * purchase, coupons and the cross-shop discount switch. Unlike most sibling models, each method
 * takes its request fields as separate arguments rather than one params String. Results arrive
 * only through the listener, since every method returns Unit.
 */
package com.talnevel.dzgplus.data.model

import com.talnevel.dzgplus.data.listener.UenDataResponseListener
import com.talnevel.dzgplus.data.response.BuySecurityResponse
import com.talnevel.dzgplus.data.response.CouponListResponse
import com.talnevel.dzgplus.data.response.HighQualityMerchantListResponse
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse
import com.talnevel.dzgplus.data.response.MerchantInfo2Response
import com.talnevel.dzgplus.data.response.MerchantListResponse

/**
 * Every listener here is typed with a nullable response, so an implementation may hand back null
 * and callers must handle that case. getMerchantsList and getCollectList both yield
 * MerchantListResponse, so one list handler can serve both. Amounts such as tradamount and paging
 * such as page are passed as String, not as numbers.
 */
interface IMerchantModel {
    /**
     * 获取优质商户开关状态接口
     */
    fun getHighQualitySwitchEnable(odName: String, listener: UenDataResponseListener<HighQualityMerchantListResponse?>)

    /**
     * 获取精选商户开关状态
     */
    fun getSelectMerchantEnable(odName: String, listener: UenDataResponseListener<String?>)

    /**
     * 获取大小圈商户信息
     */
    fun getAppBigShopSelect(odName: String, shopId: String, listener: UenDataResponseListener<String?>)

    /**
     * 获取商圈列表的接口
     */
    fun getMerchantsList(tranCode: String, code: String, shopId: String, queryName: String, page: String, typeFlag: String, listener: UenDataResponseListener<MerchantListResponse?>)

    /**
     * 更新接口
     */
    fun updateMerchants(tranCode: String, code: String, shopId: String, selectFlag: String, tradeType: String, listener: UenDataResponseListener<MerchantInfo2Response?>)

    /**
     * 强制收藏商圈接口
     */
    fun getCollectList(shopId: String, province: String, city: String, tradeType: String, listener: UenDataResponseListener<MerchantListResponse?>)

    /**
     * 购买补充保障金接口
     */
    fun buySecurityService(tradamount: String, shopId: String, odName: String, listener: UenDataResponseListener<BuySecurityResponse?>)

    /**
     * 获取优惠券接口
     *
     * @param shopId 商户id
     *
     * @param isValid 是否有效
     *
     * @param listener 回调信息
     */
    fun getSharShopCouponInfo(shopId: String, isValid: Boolean, listener: UenDataResponseListener<CouponListResponse?>)

    /**
     * 获取跨店满减开关和比例
     */
    fun insuranceSwitch(odName: String, shopId: String, listener: UenDataResponseListener<InsuranceSwitchResponse?>)
}
