/*
 * Holds the signed-in session as process-wide mutable state. init copies a LoginResponse into this
 * object and spreads other fields out to Terminal, Shop, AuthInfo and SystemParams, and release
 * clears most of them again. Callers should run init before reading these fields.
 * AuthInfo.checkAuthState is called last, so it sees the auth status, freeze status and system
 * params already set.
 */
package com.talnevel.dzgplus.data.account

import com.talnevel.dzgplus.data.response.LoginResponse
import com.talnevel.dzgplus.utils.UenSPHelper

object User {
    var loginId: String? = null

    var phoneNum: String? = null

    var accessToken: String? = null

    var reportFlag: String? = null

    var reportSwitch: String? = null

    var awardStatus: String? = null

    var loginFlag: Boolean = false

    var posSupportTradeFlag: String? = null

    fun init(loginResponse: LoginResponse) {
        loginFlag = true
        Terminal.btSupport = loginResponse.btSupport
        Terminal.setPosInfo(loginResponse.termType, loginResponse.termNo)
        loginId = loginResponse.packageMac
        phoneNum = loginResponse.phoneNumber
        accessToken = loginResponse.accessToken
        reportFlag = loginResponse.reportFlag
        reportSwitch = loginResponse.reportSwtich
        awardStatus = loginResponse.awardStatus
        Shop.shopId = loginResponse.shopId
        Shop.shopName = loginResponse.shopName
        Shop.shopNo = loginResponse.shopNo
        Shop.authUserName = loginResponse.userName
        // needInputRecommendCode is true only for "Y"; null or any other value gives false.
        Shop.needInputRecommendCode = loginResponse.inputInviteCode == "Y"
        posSupportTradeFlag = loginResponse.tradeFlag

        // Only the exact code "1" counts as a bound card; null or any other value gives false.
        isBindBankCard = loginResponse.bankCardStatus == "1"

        // A null status keeps whatever authStatus was already set.
        loginResponse.status?.let { AuthInfo.authStatus = AuthInfo.getAuthStatusByCode(it) }

        // Only the first entry of rnInfoList is used; a null or empty list leaves the previous
        // freeze status and image number unchanged.
        loginResponse.rnInfoList?.let {
            if (it.isNotEmpty()) {
                val rnInfo = it[0]
                AuthInfo.freezeStatus = AuthInfo.getFreezeStatusByCode(rnInfo.status)
                AuthInfo.errorImageNo = rnInfo.errorImageNo
            }
        }

        loginResponse.sysParameters?.let {
            if (it.isNotEmpty()) {
                SystemParams.setSystemParams(it)
            }
        }
        AuthInfo.checkAuthState()
    }

    /**
     * Resets the login state and the fingerprint-login preference; reportFlag, reportSwitch,
     * awardStatus and the hold-card flags keep their values here.
     */
    fun release() {
        loginFlag = false
        Terminal.release()
        UenSPHelper.loginWithFingerPrint = false
        loginId = null
        phoneNum = null
        accessToken = null
        posSupportTradeFlag = null
        isBindBankCard = false
        AuthInfo.release()
        SystemParams.release()
        Shop.release()
    }

    /**
     * 判断是否为报备商家
     */
    fun isReportShop(): Boolean {
        return reportFlag != null && reportFlag == "1"
    }

    //是否需要持卡人身份证
    var holdIdCardRequired = false
    //刷卡人身份证追加标识
    var stockShopHoldIdCardIdCardAdd = false

    //是否有绑定银行卡
    var isBindBankCard = false
    var isAdditionalHandCard = false
    var isAdditionalBankCard = false
}
