package com.talnevel.dzgplus.data.cache

/**
 * What the login gives the app (token, phone, shop flags) and the flags later requests set, kept in
 * memory for the session; release() forgets it on logout or exit.
 */
object AppConfig {

    /** The same object, under the name part of the code reaches it by. */
    @JvmField
    val instance: AppConfig = this

    private var accessToken: String? = null
    private var phoneNumber: String? = null
    private var accountName: String? = null
    private var brandName: String? = null
    private var fillingStatus: String? = null
    private var awardStatus: String? = null
    private var merchantVerified = false
    private var needBank = false
    private var needHand = false
    private var holdIdCardRequired = false
    private var stockShopHoldIdCardIdCardAdd = false
    private var errorNotifyEnabled = true

    fun getToken(): String? = accessToken

    fun getAccessToken(): String? = accessToken

    /** The face-verification (willingness video) page WillingNucleusActivity opens. */
    fun getWillingNucleusUrl(): String = "https://h5.portal.example/willingNucleus/"

    fun getPhone(): String? = phoneNumber

    fun getPhoneNumber(): String? = phoneNumber

    fun getAccountName(): String? = accountName

    fun getBrandName(): String? = brandName

    fun getFillingStatus(): String? = fillingStatus

    fun getAwardStatus(): String? = awardStatus

    fun isMerchantVerified(): Boolean = merchantVerified

    fun setNeedBank(needBank: Boolean) {
        this.needBank = needBank
    }

    fun setNeedHand(needHand: Boolean) {
        this.needHand = needHand
    }

    fun setHoldIdCardRequired(required: Boolean) {
        holdIdCardRequired = required
    }

    fun setStockShopHoldIdCardIdCardAdd(add: Boolean) {
        stockShopHoldIdCardIdCardAdd = add
    }

    fun isErrorNotifyEnabled(): Boolean = errorNotifyEnabled

    fun setErrorNotifyEnabled(enabled: Boolean) {
        errorNotifyEnabled = enabled
    }

    fun release() {
        accessToken = null
        phoneNumber = null
        accountName = null
        brandName = null
        fillingStatus = null
        awardStatus = null
        merchantVerified = false
        needBank = false
        needHand = false
        holdIdCardRequired = false
        stockShopHoldIdCardIdCardAdd = false
        errorNotifyEnabled = true
    }
}
