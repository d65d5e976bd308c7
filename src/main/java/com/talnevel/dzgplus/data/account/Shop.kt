/*
 * Keeps the signed-in shop's profile, VIP data and settlement card as process-wide mutable state
 * that any screen can read. init copies a ShopInfoResponse into these fields, and release clears
 * them again. vipType and vipStatus are also written to shared preferences, and the next start
 * reads them back when the object first loads. release leaves the VIP fields, showEquityFlag,
 * openTime, expireTime, hasWithdrawPwd and a few flags unchanged, so they keep their last values
 * until init runs again.
 */
package com.talnevel.dzgplus.data.account

import com.talnevel.baselib.utils.SPUtils as SPUtil
import com.talnevel.dzgplus.BuildConfig
import com.talnevel.dzgplus.data.response.ShopInfoResponse
import com.talnevel.dzgplus.global.DzgPlusApplication

object Shop {
    var authUserName: String? = ""
    var authIdCardNo: String? = ""
    var authIdValidity: String? = ""
    var authBankCardNo: String? = ""
    var authBankCardPhone: String? = ""
    var shopId: String? = ""
    var shopNo: String? = ""
    var shopName: String? = ""
    /**
     * Read once when Shop is first touched, from the key that init writes, so the last known VIP
     * type is there before any shop request finishes.
     */
    var vipType: String = SPUtil.get(DzgPlusApplication.appContext, "vipType", "vip") as String
    var vipStatus: String = SPUtil.get(DzgPlusApplication.appContext, "vipStatus", "2") as String
    var showEquityFlag: String = "0"
    var openTime: String = ""
    var expireTime: String = ""
    var shopMembersState: String? = ""
    var hasWithdrawPwd: String? = "0"
    var address: String? = ""
    var provinceCode: String? = ""
    var cityCode: String? = ""
    var countyCode: String? = ""
    var townCode: String? = ""
    var provinceStr: String? = ""
    var cityStr: String? = ""
    var countyStr: String? = ""
    var townStr: String? = ""
    var referrer: String? = ""
    var xinshanshopNo: String? = ""
    var contractStatus: String? = ""
    var needInputRecommendCode: Boolean = false
    var showFirstInXinShan: Boolean = false
    /**
     * This getter runs on every access and picks the id by build type.
     */
    val XINSHANAPPID: String get() = if (BuildConfig.DEBUG) {
        "YOUR_XINSHAN_APP_ID_DEBUG"
    } else {
        "YOUR_XINSHAN_APP_ID"
    }

    /**
     * The bank card that settlement goes to, filled from the response's accountCard.
     */
    object AccountCard {
        var accountName: String? = null
        var bankName: String? = null
        var cardNo: String? = null
        var cardType: String? = null
        var bankNo: String? = null
        var bankAddress: String? = null
        var bankBranch: String? = null
        var accountCardState: String? = null
        var accountCardChangeFlag: String? = null
        var bankLogoPath: String? = null
        fun release() {
            accountName = null
            bankName = null
            cardNo = null
            cardType = null
            bankNo = null
            bankAddress = null
            bankBranch = null
            accountCardState = null
            accountCardChangeFlag = null
            bankLogoPath = null
        }
    }

    /**
     * A null response returns at once and leaves all state as it was. Each section is applied only
     * when present, so a response without shopDetail keeps the old profile.
     */
    fun init(response: ShopInfoResponse?) {
        if (response == null) return
        response.shopDetail?.let {
            authUserName = it.userName
            authIdCardNo = it.certNo
            authIdValidity = it.shopValidity
            authBankCardNo = it.authCardNo
            authBankCardPhone = it.phoneNo
            shopId = it.shopId
            shopNo = it.shopNo
            shopName = it.shopName
            address = it.address
            provinceCode = it.province
            cityCode = it.city
            countyCode = it.county
            townCode = it.town
            provinceStr = it.provinceStr
            cityStr = it.cityStr
            countyStr = it.countyStr
            townStr = it.townStr
            referrer = it.referrer
            // Missing values become defaults ("vip", "2"), so these fields are never null, and
            // each value is saved at once.
            vipType = it.vipType ?: "vip"
            SPUtil.put(DzgPlusApplication.appContext, "vipType", vipType)
            vipStatus = it.vipStatus ?: "2"
            SPUtil.put(DzgPlusApplication.appContext, "vipStatus", vipStatus)
            showEquityFlag = it.showEquityFlag ?: "0"
            openTime = it.openTime ?: ""
            expireTime = it.expireTime ?: ""
        }
        // Only the first auth entry is used, and an empty list skips this block. checkAuthState
        // runs after all three AuthInfo fields are set.
        response.authInfo?.getOrNull(0)?.let {
            AuthInfo.authStatus = AuthInfo.getAuthStatusByCode(it.status)
            AuthInfo.freezeStatus = AuthInfo.getFreezeStatusByCode(it.freezeStatus)
            AuthInfo.errorImageNo = it.errorImageNo
            AuthInfo.checkAuthState()
        }
        // accountCardState, accountCardChangeFlag and bankLogoPath are not set here and keep
        // whatever they held.
        response.accountCard?.let {
            AccountCard.accountName = it.accountName
            AccountCard.bankName = it.bankName
            AccountCard.cardNo = it.cardNo
            AccountCard.cardType = it.cardType
            AccountCard.bankNo = it.bankNo
            AccountCard.bankAddress = it.bankAddress
            AccountCard.bankBranch = it.bankBranch
        }
    }

    /**
     * Resets identity, address and card data, using null where init may have stored non-null
     * values.
     */
    fun release() {
        authUserName = null
        authIdCardNo = null
        authIdValidity = null
        authBankCardNo = null
        authBankCardPhone = null
        shopId = null
        shopNo = null
        shopName = null
        address = null
        provinceCode = null
        cityCode = null
        countyCode = null
        townCode = null
        provinceStr = null
        cityStr = null
        countyStr = null
        townStr = null
        referrer = null
        showFirstInXinShan = false
        AccountCard.release()
    }

}
