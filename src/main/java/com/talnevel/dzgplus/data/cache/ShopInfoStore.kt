/*
 * Holds the merchant profile as process-wide singleton state, filled from a ShopInfoResponse by
 * updateFromResponse and cleared by release. shopId, shopNo and shopName have no field here and
 * read and write through Shop. vipType and vipStatus start from values saved with PreferenceUtils
 * and are saved again on each update. The same response also feeds AuthInfo and the nested
 * AccountCardStore, and release clears that nested store too.
 */
package com.talnevel.dzgplus.data.cache

import com.talnevel.baselib.utils.SPUtils as PreferenceUtils
import com.talnevel.dzgplus.data.account.AuthInfo
import com.talnevel.dzgplus.data.account.Shop
import com.talnevel.dzgplus.data.response.ShopInfoResponse
import com.talnevel.dzgplus.global.DzgPlusApplication

/**
 * 描述: 缓存商户信息
 */
object ShopInfoStore {

    var authUserName: String? = ""  //实名认证：姓名
    var certNo: String? = ""  //实名认证：身份证号
        private set
    private var shopValidity: String? = ""  //实名认证：证件有效期
    private var authCardNo: String? = ""  //实名认证：银行卡号

    private var phoneNo: String? = ""  //实名认证：手机号

    /**
     * No backing field: a value written here is written to Shop.shopId, and a change made on Shop
     * shows up here.
     */
    var shopId: String?  //商家ID
        get() = Shop.shopId
        set(value) { Shop.shopId = value }

    var shopNo: String?  //商家号
        get() = Shop.shopNo
        set(value) { Shop.shopNo = value }

    var shopName: String?  //商家名称
        get() = Shop.shopName
        set(value) { Shop.shopName = value }

    var address: String? = ""  //商户所在地（详细地址）
        private set

    private var provinceCode: String? = ""  //省
    private var cityCode: String? = ""  //市

    private var county: String? = ""  //县

    private var town: String? = ""  //镇

    var provinceStr: String? = ""  //省
        private set

    var cityStr: String? = ""  //市
        private set

    var countyStr: String? = ""  //县
        private set

    private var townStr: String? = ""  //镇

    var isAuthenticated: Boolean = false

    private var referrer: String? = ""

    var xinshanshopNo: String? = ""

    var contractStatus: String? = ""

    var mergeaccount: String? = null
        private set

    var mergeAmount: String? = null
        private set

    private var mergeFlag = false

    /**
     * Read once when the object is first used; with nothing saved under "vipType" it starts as
     * "vip", and vipStatus likewise starts as "2".
     */
    var vipType: String = PreferenceUtils.get(DzgPlusApplication.appContext, "vipType", "vip") as String
        private set

    var vipStatus: String = PreferenceUtils.get(DzgPlusApplication.appContext, "vipStatus", "2") as String
        private set

    var showEquityFlag: String = "0"
        private set

    private var openTime: String = ""

    var expireTime: String = ""
        private set
    var pushPackageFlag: String? = ""

    var statusFlag: String? = "0"

    var equityTime: String? = ""  //手续费减免

    var orgNo: String? = ""  //机构号

    /**
     * Cleared fields become null rather than "", so readers must allow null. The VIP, time, merge,
     * flag and orgNo fields keep their values, and mergeFlag goes back to false.
     */
    fun release() {
        authUserName = null
        certNo = null
        shopValidity = null
        authCardNo = null
        phoneNo = null
        shopId = null
        shopNo = null
        shopName = null
        address = null
        provinceCode = null
        cityCode = null
        county = null
        town = null
        provinceStr = null
        cityStr = null
        countyStr = null
        townStr = null
        referrer = null
        mergeFlag = false
        AccountCardStore.release()
    }

    /**
     * A null response, shopDetail, authInfo or accountCard leaves the matching fields as they
     * were. Inside a present shopDetail, values are copied as they are, null included, except the
     * VIP and time fields, which take defaults.
     */
    fun updateFromResponse(response: ShopInfoResponse?) {
        response?.run {
            shopDetail?.run {
                // 左侧显式限定为 ShopInfoStore，避免与 ShopDetail 同名属性冲突
                ShopInfoStore.authUserName = userName
                ShopInfoStore.certNo = this.certNo
                ShopInfoStore.shopValidity = this.shopValidity
                ShopInfoStore.authCardNo = this.authCardNo
                ShopInfoStore.phoneNo = this.phoneNo
                ShopInfoStore.shopId = this.shopId
                ShopInfoStore.shopNo = this.shopNo
                ShopInfoStore.shopName = this.shopName
                ShopInfoStore.address = this.address
                ShopInfoStore.provinceCode = this.province
                ShopInfoStore.cityCode = this.city
                ShopInfoStore.county = this.county
                ShopInfoStore.town = this.town
                ShopInfoStore.provinceStr = this.provinceStr
                ShopInfoStore.cityStr = this.cityStr
                ShopInfoStore.countyStr = this.countyStr
                ShopInfoStore.townStr = this.townStr
                ShopInfoStore.referrer = this.referrer

                // A null vipType from the server becomes "vip" and is saved under the same key the
                // initialiser reads, so after a restart vipType starts as "vip" again.
                ShopInfoStore.vipType = this.vipType ?: "vip"
                PreferenceUtils.put(DzgPlusApplication.appContext, "vipType", ShopInfoStore.vipType)
                ShopInfoStore.vipStatus = this.vipStatus ?: "2"
                PreferenceUtils.put(DzgPlusApplication.appContext, "vipStatus", ShopInfoStore.vipStatus)
                ShopInfoStore.showEquityFlag = this.showEquityFlag ?: "0"
                ShopInfoStore.openTime = this.openTime ?: ""
                ShopInfoStore.expireTime = this.expireTime ?: ""
            }
            // Only the first authInfo entry is applied. An empty list leaves AuthInfo as it was.
            // The three setters run before update().
            authInfo?.getOrNull(0)?.run {
                AuthInfo.authStatus = AuthInfo.getAuthStatusByCode(status)
                AuthInfo.freezeStatus = AuthInfo.getFreezeStatusByCode(freezeStatus)
                AuthInfo.errorImageNo = errorImageNo
                AuthInfo.checkAuthState()
            }
            // Only seven card fields are copied; bankProvince, bankCity and bankCounty are only
            // ever reset, by release.
            accountCard?.run {
                AccountCardStore.accountName = accountName
                AccountCardStore.bankName = this.bankName
                AccountCardStore.cardNo = this.cardNo
                AccountCardStore.cardType = cardType
                AccountCardStore.bankNo = bankNo
                AccountCardStore.bankAddress = bankAddress
                AccountCardStore.bankBranch = bankBranch
            }
            // Assigned outside any null check, so a response without merge data sets both fields
            // back to null.
            ShopInfoStore.mergeaccount = this.mergeaccount
            ShopInfoStore.mergeAmount = this.mergeAmount
        }
    }

    /**
     * Bank card details taken from the latest response; its release nulls all ten fields and is
     * also called by ShopInfoStore.release.
     */
    object AccountCardStore {
        var accountName: String? = null
        var bankName: String? = null
        var cardNo: String? = null
        var cardType: String? = null
        var bankNo: String? = null
        var bankAddress: String? = null
        var bankBranch: String? = null
        private var bankProvince: String? = null
        private var bankCity: String? = null
        private var bankCounty: String? = null

        fun release() {
            accountName = null
            bankName = null
            cardNo = null
            cardType = null
            bankNo = null
            bankAddress = null
            bankBranch = null
            bankProvince = null
            bankCity = null
            bankCounty = null
        }
    }

    val appKey: String = "YOUR_APP_KEY"
}
