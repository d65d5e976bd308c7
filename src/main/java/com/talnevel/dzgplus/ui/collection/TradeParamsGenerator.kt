/*
 * Builds the request parameter map for a card trade from an order, the swiped card data, a MAC
 * string and an optional field-59 value. generate maps the order's trade type to a transaction
 * code, then fills one of three key sets: one for types 100, 200–202 and quick-pay types, one for
 * 400–402 with mostly _B-suffixed keys, and one for 403. All three sets take position fields from
 * getLocationMap and the entry-mode code from getInMod. The sequence number, time and date are
 * fixed when the instance is created, while tradeAmount2FenBeforeZero and Processing_Code are
 * instance state rewritten by generate.
 */
package com.talnevel.dzgplus.ui.collection

import android.text.TextUtils
import com.talnevel.dzgplus.data.account.Shop
import com.talnevel.dzgplus.data.account.User
import com.talnevel.dzgplus.data.response.PosOrder
import com.talnevel.dzgplus.global.VariableFile
import com.talnevel.dzgplus.utils.TradeAmountUtil
import com.talnevel.poslib.data.SwipeCardInfo
import com.talnevel.utilslib.util.UDateUtils
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

/**
 * desc:  拼装返回的字符串参数
 *
 */

class TradeParamsGenerator {

    val TSEQNO = "000001"
    /**
     * Time and date are read once, when the generator is constructed, so every generate call on
     * the same instance sends the same TTXNTM and TTXNDT.
     */
    val TTXNTM = UDateUtils.getNowString(SimpleDateFormat("HHmmss", Locale.getDefault()))
    val TTXNDT = UDateUtils.getNowString(SimpleDateFormat("MMdd", Locale.getDefault()))

    var Processing_Code: String = "" //交易处理码
    /**
     * Left-pads odd-length values with "0". "000001", "HHmmss" (6 chars) and "MMdd" (4 chars) are
     * all even, so these three copies always equal their sources.
     */
    val System_Trace_Audit_Number: String = if (TSEQNO.length % 2 != 0) "0" + TSEQNO else TSEQNO
    val Time_Local_Transaction: String = if (TTXNTM.length % 2 != 0) "0" + TTXNTM else TTXNTM
    val Date_Local_Transaction: String = if (TTXNDT.length % 2 != 0) "0" + TTXNDT else TTXNDT

    /**
     * Null until generate runs; afterwards it holds the amount formatted for the most recent call.
     */
    var tradeAmount2FenBeforeZero: String? = null

    /**
     * Throws RuntimeException if the card sequence number is not 2 or 3 characters long. Requires
     * a non-null User.phoneNum in the first three-type-group and 400–403 branches.
     */
    fun generate(order: PosOrder, swipeCardInfo: SwipeCardInfo, macData: String, tag59: String?): Map<String, String> {

        val params = HashMap<String, String>()

        val type = order.tradeType.type

        val pos_sn = VariableFile.posWorkKey?.deviceId ?: ""

        tradeAmount2FenBeforeZero = TradeAmountUtil.formatAmount2FenBeforeZero(order.tradeAmount)

        // 交易类型对应的交易码
        var tranCode: String? = null
        // Types not listed leave tranCode null, so no TRANCODE key is written and Processing_Code
        // keeps its previous value.
        when (type) {
            100 -> tranCode = "199053"
            200, 201 -> tranCode = "199080"
            202 -> tranCode = "199081"
            300 -> tranCode = "199055"
            301 -> tranCode = "201708041653"
            302 -> tranCode = "199060"
            303 -> tranCode = "199070"
            304 -> tranCode = "201901"
            400 -> tranCode = "708102"
            401 -> tranCode = "708101"
            402 -> tranCode = "708103"
            403 -> tranCode = "199007"
            else -> {
            }
        }

        if (tranCode != null) {
            // Every listed code has even length (6 or 12 characters), so for these codes no zero
            // is added.
            Processing_Code = if (tranCode.length % 2 != 0) "0" + tranCode else tranCode
        }

        //59域
        if (tag59 != null) {
            // Written before the branches, so it is present for any type, including types handled
            // by no branch.
            params["F59"] = tag59
        }

        // Quick-pay types are decided by isAllQuickPay(). They share this branch with the explicit
        // numeric types.
        if (type == 100 || order.tradeType.isAllQuickPay()
                || type == 200 || type == 201 || type == 202) {
            if (tranCode != null)
                params["TRANCODE"] = tranCode
            params["PHONENUMBER"] = User.phoneNum!!
            params["IDFID"] = VariableFile.rateId
            params["TERMINALNUMBER"] = pos_sn
            params["PCSIM"] = "获取不到"
            params["APPTOKEN"] = "apptoken"
            params["CRDNO"] = swipeCardInfo.cardNumber
            params["CRDNOOFBIND"] = ""
            val encTrack2 = swipeCardInfo.encTrack2
            // A null or empty encrypted track becomes ""; otherwise it is sent uppercased. TPINBLK
            // below follows the same rule.
            params["TRACK"] = if (TextUtils.isEmpty(encTrack2)) "" else encTrack2!!.uppercase()
            val pin = swipeCardInfo.pin
            params["TPINBLK"] = if (TextUtils.isEmpty(pin)) "" else pin!!.uppercase()
            params.putAll(getLocationMap())
            params["TSEQNO"] = TSEQNO
            if (tradeAmount2FenBeforeZero != null)
                params["CTXNAT"] = tradeAmount2FenBeforeZero!!

            params["PSAMCARDNO"] = pos_sn //pos_sn

            params["TRADENO"] = order.tradeNo

            params["TTXNTM"] = TTXNTM
            params["TTXNDT"] = TTXNDT

            // Takes the first eight characters, uppercased. An empty macData skips the key, but a
            // non-empty one shorter than eight characters throws.
            if (macData.isNotEmpty())
                params["MAC"] = macData.substring(0, 8).uppercase()
            params["POSTYPE_B"] = "1"

            params["STATUS"] = ""
            val cardSeqNum = swipeCardInfo.cardSeqNum
            // A 3-character number is sent as is, and a 2-character one is zero-padded, e.g. "01"
            // → "001". Any other length throws. When the number is null or empty, both CRDSQN and
            // ICDAT are omitted.
            if (cardSeqNum != null && cardSeqNum.isNotEmpty()) {
                if (cardSeqNum.length == 3) {
                    params["CRDSQN"] = cardSeqNum
                } else if (cardSeqNum.length == 2) {
                    params["CRDSQN"] = "0" + cardSeqNum
                } else {
                    throw RuntimeException("卡序列号异常")
                }
                params["ICDAT"] = swipeCardInfo.icData
            }
            // For example, cardType 1 with no PIN gives "022".
            params["InMod"] = getInMod(swipeCardInfo.cardType, swipeCardInfo.pin)

            // This branch is only reached for type 301 when isAllQuickPay() is true for it,
            // because 301 is not among the explicit types above.
            if (type == 301) {
                params["ORDER_NUM"] = VariableFile.upgradeOrderNum
                params["SHOP_ID"] = Shop.shopId!!
            }
        } else if (type == 402 || type == 400 || type == 401) {
            // This group sends the padded trace, time and date copies under _B keys instead of the
            // raw TSEQNO/TTXNTM/TTXNDT.
            val tFlag = "1"
            if (tranCode != null)
                params["TRANCODE"] = tranCode
            val encTrack2 = swipeCardInfo.encTrack2
            params["Track2_B"] = if (TextUtils.isEmpty(encTrack2)) "" else encTrack2!!.uppercase()
            val pin = swipeCardInfo.pin
            params["CARDNOJLN_B"] = if (TextUtils.isEmpty(pin)) "" else pin!!.uppercase()
            params.putAll(getLocationMap())
            if (tradeAmount2FenBeforeZero != null)
                params["TXNAMT_B"] = tradeAmount2FenBeforeZero!!
            params["RAND_B"] = swipeCardInfo.cardNumber

            params["TERMINALNUMBER_B"] = pos_sn
            val cardSeqNum = swipeCardInfo.cardSeqNum
            if (cardSeqNum != null && cardSeqNum.isNotEmpty()) {
                if (cardSeqNum.length == 3) {
                    params["CRDSQN"] = cardSeqNum
                } else if (cardSeqNum.length == 2) {
                    params["CRDSQN"] = "0" + cardSeqNum
                } else {
                    throw RuntimeException("卡序列号异常")
                }
                params["ICDAT"] = swipeCardInfo.icData
            }
            params["InMod"] = getInMod(swipeCardInfo.cardType, swipeCardInfo.pin)
            params["TSeqNo_B"] = System_Trace_Audit_Number
            params["TTxnTm_B"] = Time_Local_Transaction
            params["TTxnDt_B"] = Date_Local_Transaction

            params["SELLTEL_B"] = User.phoneNum!!
            // There is no emptiness check here, so macData must hold at least eight characters for
            // these types.
            params["MAC_B"] = macData.substring(0, 8).uppercase()
            params["POSTYPE_B"] = tFlag

            // 400 and 401 both send BankId and FEE, but take payee card, phone and name from
            // different VariableFile fields. 402 only adds a phone number.
            when(type){
                402 -> {
                    params["phoneNumber_B"] = VariableFile.hfPhoneNumber

                }
                401 -> {
                    params["BankId"] = VariableFile.bm_bankId
                    params["PayeeBankCardNo"] = VariableFile.tfCardNo
                    params["PayeeMobileNo"] = VariableFile.tfPhoneNumber
                    params["PayeeName"] = VariableFile.tfInUserName
                    params["FEE"] = VariableFile.bm_fee
                }
                400 -> {
                    params["BankId"] = VariableFile.bm_bankId
                    params["PayeeBankCardNo"] = VariableFile.rpCardNo
                    params["PayeeMobileNo"] = VariableFile.rpPhone
                    params["PayeeName"] = VariableFile.rpUserName
                    params["FEE"] = VariableFile.bm_fee
                }
            }
            //SELLTEL_B 商户手机号码
            //RAND_B 卡号
        } else if (type == 403) {
            // This branch mirrors the first branch but leaves out IDFID, CRDNOOFBIND, CTXNAT,
            // TRADENO, STATUS and the 301 extras.
            if (tranCode != null)
                params["TRANCODE"] = tranCode
            params["PHONENUMBER"] = User.phoneNum!!

            params["TERMINALNUMBER"] = pos_sn
            params["PCSIM"] = "获取不到"
            params["APPTOKEN"] = "apptoken"
            params["CRDNO"] = swipeCardInfo.cardNumber
            val encTrack2 = swipeCardInfo.encTrack2
            params["TRACK"] = if (TextUtils.isEmpty(encTrack2)) "" else encTrack2!!.uppercase()
            val pin = swipeCardInfo.pin
            params["TPINBLK"] = if (TextUtils.isEmpty(pin)) "" else pin!!.uppercase()
            params.putAll(getLocationMap())
            params["TSEQNO"] = TSEQNO

            params["PSAMCARDNO"] = pos_sn //pos_sn


            params["TTXNTM"] = TTXNTM
            params["TTXNDT"] = TTXNDT

            if (macData.isNotEmpty())
                params["MAC"] = macData.substring(0, 8).uppercase()
            params["POSTYPE_B"] = "1"

            val cardSeqNum = swipeCardInfo.cardSeqNum
            if (cardSeqNum != null && cardSeqNum.isNotEmpty()) {
                if (cardSeqNum.length == 3) {
                    params["CRDSQN"] = cardSeqNum
                } else if (cardSeqNum.length == 2) {
                    params["CRDSQN"] = "0" + cardSeqNum
                } else {
                    throw RuntimeException("卡序列号异常")
                }
                params["ICDAT"] = swipeCardInfo.icData
            }
            params["InMod"] = getInMod(swipeCardInfo.cardType, swipeCardInfo.pin)

        }

        // For a type matched by no branch, the map holds at most F59.
        return params
    }

    /**
     * Builds a two-digit card-type prefix followed by a PIN flag. Card types other than 0, 1 or 2
     * add no prefix, so the result is just "1" or "2".
     */
    private fun getInMod(cardType: Int, pin: String?): String {
        val sb = StringBuilder()
        when (cardType) {
            0 -> sb.append("05")
            1 -> sb.append("02")
            2 -> sb.append("07")
        }
        // An absent or empty PIN gives flag 2; any non-empty PIN gives flag 1.
        if (TextUtils.isEmpty(pin)) {
            sb.append(2)
        } else {
            sb.append(1)
        }
        return sb.toString()
    }

    /**
     * Always returns the same six keys. Real coordinates are formatted to six decimals, e.g. 31.2
     * → "31.200000".
     */
    private fun getLocationMap(): Map<String, String> {
        val map = HashMap<String, String>()

        val locationModel = VariableFile.locationModel
        if (locationModel != null) {
            val format = DecimalFormat("0.000000")
            map["CHECKX"] = format.format(locationModel.latitude)
            map["CHECKY"] = format.format(locationModel.longitude)
            map["PROVINCE"] = locationModel.province
            map["CITY"] = locationModel.city
            map["DISTRICT"] = locationModel.county
            map["ADDRESS"] = locationModel.address
        } else {
            // With no location, the coordinates fall back to two-decimal zeros rather than six,
            // and all address fields are empty strings.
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
