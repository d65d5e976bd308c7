package com.talnevel.dzgplus.data.cache

import com.talnevel.dzgplus.data.account.AuthInfo
import com.talnevel.dzgplus.data.account.User

/**
 * What the login gives the app (token, phone, shop flags) and the flags later requests set, kept in
 * memory for the session; release() forgets it on logout or exit.
 */
object AppConfig {

    /** The same object, under the name part of the code reaches it by. */
    @JvmField
    val instance: AppConfig = this

    private var phoneNumber: String? = null
    private var accountName: String? = null
    private var brandName: String? = null
    private var needBank = false
    private var errorNotifyEnabled = true
    private var pendingShopInfo = false

    /** The login's access token: User.accessToken, which the login writes. */
    fun getToken(): String? = User.accessToken

    fun getAccessToken(): String? = User.accessToken

    /** The face-verification (willingness video) page WillingNucleusActivity opens. */
    fun getWillingNucleusUrl(): String = "https://h5.portal.example/willingNucleus/"

    /** The login's phone number: User.phoneNum, which the login writes. */
    fun getPhone(): String? = User.phoneNum

    fun getPhoneNumber(): String? = User.phoneNum

    fun getAccountName(): String? = accountName

    fun getBrandName(): String? = brandName

    /** The business filling's switch (Y/N): the login's REPORTSWTICH, which User keeps as reportSwitch. */
    fun getFillingStatus(): String? = User.reportSwitch

    /** The cash-back award status: the login's AWARDSTATUS, which User keeps as awardStatus. */
    fun getAwardStatus(): String? = User.awardStatus

    /** The merchant's real-name auth has passed (AuthInfo, from the login's STATUS and freeze list). */
    fun isMerchantVerified(): Boolean = AuthInfo.isAuthSuccess()

    fun setNeedBank(needBank: Boolean) {
        this.needBank = needBank
    }

    /** The hand-held ID photo is still to be added (needHand): User.isAdditionalHandCard, which the checks read. */
    fun setNeedHand(needHand: Boolean) {
        User.isAdditionalHandCard = needHand
    }

    fun setHoldIdCardRequired(required: Boolean) {
        User.holdIdCardRequired = required
    }

    fun setStockShopHoldIdCardIdCardAdd(add: Boolean) {
        User.stockShopHoldIdCardIdCardAdd = add
    }

    /** The hand-held ID photo is asked for (HOLDIDCARDREQUIREDFLAG). */
    fun isIdCardRequired(): Boolean = User.holdIdCardRequired

    /** A shop that exists already must add its hand-held ID photo (STOCKSHOPHOLDIDCARDADDFLAG). */
    fun isHoldRequired(): Boolean = User.stockShopHoldIdCardIdCardAdd

    /** The bank card photo is asked for (needBank). */
    fun isBindCardRequired(): Boolean = needBank

    /** No settlement card is bound yet (the login's bank card status). */
    fun isBindCardPending(): Boolean = !User.isBindBankCard

    /** The hand-held ID photo is still to be added (needHand). */
    fun setHandPhotoRequired(required: Boolean) {
        User.isAdditionalHandCard = required
    }

    /** Business-qualification images are asked for, and reminded of; RegisterImageActivity clears both once they are sent. */
    var imageUploadRequired = false
    var imageUploadReminder = false

    fun setPendingShopInfo(pending: Boolean) {
        pendingShopInfo = pending
    }

    fun isErrorNotifyEnabled(): Boolean = errorNotifyEnabled

    fun setErrorNotifyEnabled(enabled: Boolean) {
        errorNotifyEnabled = enabled
    }

    fun release() {
        phoneNumber = null
        accountName = null
        brandName = null
        User.awardStatus = null
        needBank = false
        User.isAdditionalHandCard = false
        User.holdIdCardRequired = false
        User.stockShopHoldIdCardIdCardAdd = false
        errorNotifyEnabled = true
        pendingShopInfo = false
        imageUploadRequired = false
        imageUploadReminder = false
    }
}
