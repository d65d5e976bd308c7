/*
 * Builds display text for bank cards: masked card numbers, short bank names, debit or credit
 * labels, and a background drawable chosen by bank name. getSubName reads two parallel
 * string-array resources from DzgPlusApplication.application, so the application must be set up
 * before any name helper runs. getBankCardInfo and getBankNameInfo join the short name with the
 * last four digits, and getBankCardInfo also adds the type label. isCreditCardExpired asks
 * UDateUtils for the span between a yyyy/MM date and now, and treats a negative span as expired.
 */
package com.talnevel.dzgplus.utils

import com.talnevel.dzgplus.R
import com.talnevel.dzgplus.global.DzgPlusApplication
import com.talnevel.utilslib.util.UDateUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * @desc 银行卡工具类
 *
 */
object BankCardUtil {

    //截取4位银行卡号
    fun getSubNum(num: String?): String {
        if (num != null) {
            // The input needs at least four characters, or substring throws. "6222021234" gives
            // "1234".
            return num.substring(num.length - 4)
        }
        return ""
    }

    fun getFormatCardNum(num: String?): String {
        return if (num == null) {
            ""
        } else "**** " + getSubNum(num)
    }

    /**
     * 根据入参，截取指定位数的银行卡号
     */
    fun getNum(cardNumber: String?, num: Int): String {
        if (cardNumber != null) {
            return cardNumber.substring(cardNumber.length - num)
        }
        return ""
    }

    /**
     * 15位卡号，截取3位银行卡号；
     * 16位卡号，截取4位银行卡号。
     */
    fun getFormatAllCardNum(cardNumber: String?): String {
        if (cardNumber == null) {
            return ""
        } else if (cardNumber.length == 15) {
            // 15 % 4 is 3, so a 15-digit number shows three mask groups and its last three digits.
            val num = cardNumber.length % 4
            return "**** **** **** " + getNum(cardNumber, num)
        } else if (cardNumber.length < 16 || cardNumber.length >= 20) {
            return getFormatCardNum(cardNumber)
        } else {
            // Lengths 16 to 19 land here. 16 gives 0, so the last four digits follow three mask
            // groups. 17, 18 and 19 give 1, 2 and 3 digits after four mask groups.
            val num = cardNumber.length % 4
            return if (num == 0)
                "**** **** **** " + getSubNum(cardNumber)
            else
                "**** **** **** **** " + getNum(cardNumber, num)
        }
    }


    //截取银行名称
    fun getSubName(name: String?): String {
        if (name == null) {
            return ""
        }
        val shortName = DzgPlusApplication.application.getResources().getStringArray(R.array.ShortName)
        val fullName = DzgPlusApplication.application.getResources().getStringArray(R.array.FullName)
        // The loop runs over shortName's indices but reads fullName[i], so the two arrays must
        // line up entry for entry. A name with no match is returned as given.
        for (i in shortName.indices) {
            if (name == fullName[i]) {
                return shortName[i]
            }
        }
        return name
    }


    /**
     * Only "01" and "0" are labeled debit (储蓄卡). Every other code, including an empty one, is
     * labeled credit (信用卡).
     */
    fun getBankCardType(type: String): String =
        when (type) {
            "01", "0" -> "储蓄卡"
            else -> "信用卡"
        }

    //获取银行卡信息
    fun getBankCardInfo(name: String, num: String, type: String): String {
        return getSubName(name) + getSubNum(num) + " (" + getBankCardType(type) + ")"
    }

    //获取银行名称及卡号后四位
    fun getBankNameInfo(name: String, num: String): String {
        return getSubName(name) + "(" + getSubNum(num) + ")"
    }

    //获取银行名称
    fun getBankName(name: String): String {
        return getSubName(name)
    }



    //获取图标id
    fun getResid(bankName: String): Int {
        // The branches are tested top to bottom and the first substring match wins. A name
        // containing "上海" gets blue, except one containing "上海农商", which gets red.
        return if (bankName.contains("浦发")||
                bankName.contains("中国建设")||
                bankName.contains("交通") ||
                bankName.contains("上海银行") ||
                bankName.contains("兴业") ||
                bankName.contains("花旗")||
                bankName.contains("发展")||
                (bankName.contains("上海") && !bankName.contains("上海农商"))) {
            R.drawable.bg_card_blue
        } else if (bankName.contains("渣打")||
                bankName.contains("邮政")||
                bankName.contains("农业")||
                bankName.contains("民生")) {
            R.drawable.bg_card_green
        } else if (bankName.contains("招商")
                || bankName.contains("中信")
                || bankName.contains("工商")
                || bankName.contains("中国银行") ||
                bankName.contains("华夏")||
                bankName.contains("北京")||
                bankName.contains("广发")||
            bankName.contains("光大")||
            bankName.contains("上海农商")) {
            R.drawable.bg_card_red
        }
        else if (bankName.contains("平安")) {
            // Names matching no keyword in any earlier branch and not containing "平安" fall to the
            // default background below.
            R.drawable.bg_card_orange
        } else {
            R.drawable.bg_card_defult
        }
    }


    /** 判断信用卡是否过期 */
    fun isCreditCardExpired(date: String): Boolean = try {
        // 86400000 is the number of milliseconds in one day. It is passed to UDateUtils as the
        // unit for the span.
        val currentDate = UDateUtils.getTimeSpanByNow(date, SimpleDateFormat("yyyy/MM", Locale.getDefault()), 86400000)

        currentDate < 0
    } catch (e: Exception) {
        // Any exception, such as a date that does not parse, reports the card as not expired.
        false
    }


}
