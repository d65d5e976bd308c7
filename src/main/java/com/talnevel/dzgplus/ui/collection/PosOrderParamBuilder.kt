/*
 * Turns a POS order and the card read result into a flat string map of request fields, choosing
 * the key set from the order's numeric trade type. One call to buildParams does all the work. It
 * resolves a trade code, then fills one of three field groups: card-payment style, the 400–402
 * group with "_B" keys, or 403. Each group also gets location fields from locationParams and an
 * input-mode code from getInputMode. Time, date and trace number are fixed when the builder is
 * constructed, and buildParams also stores the formatted amount in the builder.
 */
package com.talnevel.dzgplus.ui.collection

import android.text.TextUtils
import com.talnevel.sdk.card.SwipeCardData
import com.talnevel.dzgplus.data.cache.AppConfig
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.response.PosOrder
import com.talnevel.dzgplus.global.GlobalState
import com.talnevel.dzgplus.utils.AmountUtils
import com.talnevel.utilslib.date.UDateUtils
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

class PosOrderParamBuilder {

    // 6位
    private val traceNumber: String = "000001"
    // 时分秒
    private val localTime = UDateUtils.formatCurrent(SimpleDateFormat("HHmmss", Locale.getDefault()))
    // 月日
    private val localDate = UDateUtils.formatCurrent(SimpleDateFormat("MMdd", Locale.getDefault()))

    private var transCode: String = ""  // 交易代码

    /**
     * Left-pads with "0" only when the length is odd; "000001" has six characters so it stays
     * unchanged, as does a six-digit HHmmss value such as "093015". Only the 400–402 branch sends
     * these padded copies.
     */
    private val paddedTraceNumber = if (traceNumber.length % 2 != 0) "0$traceNumber" else traceNumber
    private val paddedLocalTime = if (localTime.length % 2 != 0) "0$localTime" else localTime
    private val paddedLocalDate = if (localDate.length % 2 != 0) "0$localDate" else localDate

    /**
     * Written on every buildParams call; the CTXNAT or TXNAMT_B field is added only when it is
     * non-null.
     */
    private var tradeAmount: String? = null

    /**
     * Returns a new HashMap each call. Trade types outside the listed groups get an empty map, or
     * one holding only F59 when hexTacData is non-null. A non-empty card sequence number whose
     * length is not 2 or 3 throws RuntimeException. A null configured user name, or a null shop id
     * for type 301, throws through !!.
     */
    fun buildParams(order: PosOrder, swipeCardInfo: SwipeCardData, macData: String, hexTacData: String?): Map<String, String> {

        val map = HashMap<String, String>()
        val tradeType = order.tradeType.type
        // Falls back to an empty string when there is no work key; the value is sent as both
        // terminal and SAM number.
        var deviceId = GlobalState.posWorkKey?.deviceId ?: ""

        this.tradeAmount = AmountUtils.formatAmount(order.tradeAmount)

        // 交易代码
        val tradeCode: String? = when (tradeType) {
            // Unlisted trade types give a null code, and then every branch omits TRANCODE; for
            // example, type 202 yields "199081".
            100 -> "199053"
            200, 201 -> "199080"
            202 -> "199081"
            300 -> "199055"
            301 -> "201708041653"
            302 -> "199060"
            303 -> "199070"
            304 -> "201901"
            400 -> "708102"
            401 -> "708101"
            402 -> "708103"
            403 -> "199007"
            else -> null
        }
        // transCode only changes when a code exists. Even-length codes such as "201708041653" (12
        // characters) are kept as they are, and an odd-length one gets a leading zero. The map
        // itself always receives the unpadded tradeCode.
        if (tradeCode != null) {
            transCode = if (tradeCode.length % 2 != 0) "0$tradeCode" else tradeCode
        }

        // Added before branching, so F59 appears for any trade type, including unlisted ones.
        hexTacData?.let {
            map.put("F59", it)
        }

        // Types 100 and 200–202 are listed explicitly; other types join this group only when
        // isCardPayment() returns true. Because this test runs first, a type in 400–403 for which
        // isCardPayment() is true would take this branch.
        if (tradeType == 100 || order.tradeType.isCardPayment() || tradeType == 200 || tradeType == 201 || tradeType == 202) {
            if (tradeCode != null) {
                map["TRANCODE"] = tradeCode
            }
            // !! throws if the user name is null, aborting the whole build.
            map["PHONENUMBER"] = AppConfig.appConfig.userName!!
            map["IDFID"] = GlobalState.rateId
            // 设备编号
            map["TERMINALNUMBER"] = deviceId
            // 设备SIM卡号
            map["PCSIM"] = "获取不到"
            // 令牌
            map["APPTOKEN"] = "apptoken"
            // 卡号
            map["CRDNO"] = swipeCardInfo.cardNumber
            map["CRDNOOFBIND"] = ""
            // 二磁道
            map["TRACK"] = if (TextUtils.isEmpty(swipeCardInfo.encTrack2)) "" else swipeCardInfo.encTrack2.toUpperCase()
            // 密码
            map["TPINBLK"] = if (TextUtils.isEmpty(swipeCardInfo.pin)) "" else swipeCardInfo.pin.toUpperCase()
            // 定位
            map.putAll(this.locationParams)
            // 流水号
            map["TSEQNO"] = traceNumber
            tradeAmount?.let {
                map["CTXNAT"] = it
            }
            // 设备SAM卡号
            map["PSAMCARDNO"] = deviceId
            map["TRADENO"] = order.tradeNo
            // 时间
            map["TTXNTM"] = localTime
            // 日期
            map["TTXNDT"] = localDate
            // mac
            if (!macData.isEmpty()) {
                // Takes the first eight characters in upper case, e.g. "a1b2c3d4e5" becomes
                // "A1B2C3D4"; a non-empty value shorter than eight characters throws
                // StringIndexOutOfBoundsException.
                map["MAC"] = macData.substring(0, 8).toUpperCase()
            }
            map["POSTYPE_B"] = "1"
            map["STATUS"] = ""
            // IC卡数据
            if (!swipeCardInfo.cardSeqNum.isNullOrEmpty()) {
                // 卡序号
                if (swipeCardInfo.cardSeqNum.length == 3) {
                    // Sequence numbers are normalised to three digits: "01" becomes "001", "123"
                    // passes through, and any other length throws, so no map is returned. ICDAT is
                    // only sent together with CRDSQN.
                    map["CRDSQN"] = swipeCardInfo.cardSeqNum
                } else if (swipeCardInfo.cardSeqNum.length == 2) {
                    map["CRDSQN"] = "0" + swipeCardInfo.cardSeqNum
                } else {
                    throw RuntimeException("卡序列号异常")
                }
                // IC卡特有域
                map["ICDAT"] = swipeCardInfo.icData
            }
            // 输入模式
            map["InMod"] = getInputMode(swipeCardInfo.cardType, swipeCardInfo.pin)
            // Type 301 also needs an upgrade order number and a shop id; the shop id is read with
            // !!.
            if (tradeType == 301) {
                map["ORDER_NUM"] = GlobalState.upgradeOrderNum
                map["SHOP_ID"] = ShopInfoStore.instance.shopId!!
            }
        } else if (tradeType == 402 || tradeType == 400 || tradeType == 401) {
            // 400 and 401 differ only in which GlobalState payee fields they send; 402 sends a
            // phone number instead.
            when (tradeType) {
                400 -> {
                    // 银行Id
                    map["BankId"] = GlobalState.bm_bankId
                    // 收款银行卡号
                    map["PayeeBankCardNo"] = GlobalState.rpCardNo
                    // 手机号
                    map["PayeeMobileNo"] = GlobalState.rpPhone
                    // 户名
                    map["PayeeName"] = GlobalState.rpUserName
                    // 手续费
                    map["FEE"] = GlobalState.bm_fee
                }
                401 -> {
                    // 银行Id
                    map["BankId"] = GlobalState.bm_bankId
                    // 收款银行卡号
                    map["PayeeBankCardNo"] = GlobalState.tfCardNo
                    // 手机号
                    map["PayeeMobileNo"] = GlobalState.tfPhoneNumber
                    // 户名
                    map["PayeeName"] = GlobalState.tfInUserName
                    // 手续费
                    map["FEE"] = GlobalState.bm_fee
                }
                402 -> {
                    map["phoneNumber_B"] = GlobalState.hfPhoneNumber
                }
            }
            // RAND_B carries the card number.
            map["RAND_B"] = swipeCardInfo.cardNumber
            map["SELLTEL_B"] = AppConfig.appConfig.userName!!
            if (tradeCode != null) {
                map["TRANCODE"] = tradeCode
            }
            // 二磁道
            map["Track2_B"] = if (TextUtils.isEmpty(swipeCardInfo.encTrack2)) "" else swipeCardInfo.encTrack2.toUpperCase()
            // 密码
            map["CARDNOJLN_B"] = if (TextUtils.isEmpty(swipeCardInfo.pin)) "" else swipeCardInfo.pin.toUpperCase()
            // 定位
            map.putAll(this.locationParams)
            tradeAmount?.let {
                map["TXNAMT_B"] = it
            }
            map["TERMINALNUMBER_B"] = deviceId
            // This group sends the padded trace number, time and date, while the other groups send
            // the raw values.
            map["TSeqNo_B"] = paddedTraceNumber
            map["TTxnTm_B"] = paddedLocalTime
            map["TTxnDt_B"] = paddedLocalDate
            // Unlike the other branches there is no emptiness check here, so macData must hold at
            // least eight characters.
            map["MAC_B"] = macData.substring(0, 8).toUpperCase()
            map["POSTYPE_B"] = "1"
            // IC卡数据
            if (!swipeCardInfo.cardSeqNum.isNullOrEmpty()) {
                // 卡序号
                if (swipeCardInfo.cardSeqNum.length == 3) {
                    map["CRDSQN"] = swipeCardInfo.cardSeqNum
                } else if (swipeCardInfo.cardSeqNum.length == 2) {
                    map["CRDSQN"] = "0" + swipeCardInfo.cardSeqNum
                } else {
                    throw RuntimeException("卡序列号异常")
                }
                // IC卡特有域
                map["ICDAT"] = swipeCardInfo.icData
            }
            // 输入模式
            map["InMod"] = getInputMode(swipeCardInfo.cardType, swipeCardInfo.pin)
        } else if (tradeType == 403) {
            // 403 repeats most of the card-payment fields. It leaves out IDFID, CRDNOOFBIND, the
            // amount, TRADENO and STATUS.
            if (tradeCode != null) {
                map["TRANCODE"] = tradeCode
            }
            map["PHONENUMBER"] = AppConfig.appConfig.userName!!
            // 设备编号
            map["TERMINALNUMBER"] = deviceId
            // 设备SIM卡号
            map["PCSIM"] = "获取不到"
            // 令牌
            map["APPTOKEN"] = "apptoken"
            // 卡号
            map["CRDNO"] = swipeCardInfo.cardNumber
            // 二磁道
            map["TRACK"] = if (TextUtils.isEmpty(swipeCardInfo.encTrack2)) "" else swipeCardInfo.encTrack2.toUpperCase()
            // 密码
            map["TPINBLK"] = if (TextUtils.isEmpty(swipeCardInfo.pin)) "" else swipeCardInfo.pin.toUpperCase()
            // 定位
            map.putAll(this.locationParams)
            // 流水号
            map["TSEQNO"] = traceNumber
            // 设备SAM卡号
            map["PSAMCARDNO"] = deviceId
            // 时间
            map["TTXNTM"] = localTime
            // 日期
            map["TTXNDT"] = localDate
            // mac
            if (!macData.isEmpty()) {
                map["MAC"] = macData.substring(0, 8).toUpperCase()
            }
            map["POSTYPE_B"] = "1"
            // IC卡数据
            if (!swipeCardInfo.cardSeqNum.isNullOrEmpty()) {
                // 卡序号
                if (swipeCardInfo.cardSeqNum.length == 3) {
                    map["CRDSQN"] = swipeCardInfo.cardSeqNum
                } else if (swipeCardInfo.cardSeqNum.length == 2) {
                    map["CRDSQN"] = "0" + swipeCardInfo.cardSeqNum
                } else {
                    throw RuntimeException("卡序列号异常")
                }
                // IC卡特有域
                map["ICDAT"] = swipeCardInfo.icData
            }
            // 输入模式
            map["InMod"] = getInputMode(swipeCardInfo.cardType, swipeCardInfo.pin)
        }

        return map
    }

    // 卡类型对应的输入方式码，后接 1（有密码）或 2（无密码）
    private fun getInputMode(cardType: Int, track: String?): String {
        // An unknown card type appends no prefix. So cardType 3 with a PIN yields just "1",
        // cardType 1 with a PIN yields "021", and cardType 0 without one yields "052".
        var result = StringBuilder()
        when (cardType) {
            0 -> result.append("05")
            1 -> result.append("02")
            2 -> result.append("07")
        }
        // Every caller in buildParams passes the PIN here, so an empty or null PIN selects 2.
        if (TextUtils.isEmpty(track)) {
            result.append(2)
        } else {
            result.append(1)
        }
        return result.toString()
    }

    /**
     * Recomputed on every access, so each putAll reads the current GlobalState.location.
     */
    private val locationParams: Map<String, String>
        get() {
            var map = HashMap<String, String>()
            val locationInfo = GlobalState.location
            locationInfo?.run {
                // Six decimals, e.g. 31.2 becomes "31.200000"; the decimal separator follows the
                // default locale.
                val decimalFormat = DecimalFormat("0.000000")
                map["CHECKX"] = decimalFormat.format(latitude)
                map["CHECKY"] = decimalFormat.format(longitude)
                map["PROVINCE"] = province
                map["CITY"] = city
                map["DISTRICT"] = county
                map["ADDRESS"] = address
            }
            // Without a location, coordinates are "0.00" (two decimals, unlike the six above) and
            // the address fields are empty, so the same six keys are always present.
            if (locationInfo == null) {
                map["CHECKX"] = "0.00"
                map["CHECKY"] = "0.00"
                map["PROVINCE"] = ""
                map["CITY"] = ""
                map["DISTRICT"] = ""
                map["ADDRESS"] = ""
            }
            return map
        }
}
