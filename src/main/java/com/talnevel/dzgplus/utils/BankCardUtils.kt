/*
 * Formats bank card numbers and bank names for display. Full bank names are shortened through
 * parallel string arrays in the application's resources, and keywords in the name choose a card
 * background drawable.
 */
package com.talnevel.dzgplus.utils

import com.talnevel.dzgplus.global.DzgPlusApplication
import com.talnevel.klehb.R

object BankCardUtils {

    /**
     * Returns the final four characters; the input needs at least four, since a shorter string
     * makes substring throw.
     */
    fun lastFourDigits(bankCard: String?): String {
        if (bankCard != null)
            return bankCard.substring(bankCard.length - 4)
        return ""
    }

    fun maskCardNumber(bankCard: String?): String {
        if (bankCard == null) return ""
        val sb = StringBuilder()
        // Example: "6222021234567890" becomes "**** 7890".
        sb.append("**** " + lastFourDigits(bankCard))
        return sb.toString()
    }

    fun getShortBankName(bankName: String?): String {
        if (bankName == null) return ""
        // ShortName and FullName are read as parallel arrays: the first index whose full name
        // equals bankName exactly returns the short name at that index, and an unmatched name is
        // returned unchanged.
        val shortNameArray =
                DzgPlusApplication.instance.resources.getStringArray(R.array.ShortName)
        val fullNameArray = DzgPlusApplication.instance.resources.getStringArray(R.array.FullName)

        (shortNameArray.indices)
                .filter { bankName == fullNameArray[it] }
                .forEach { return shortNameArray[it] }
        return bankName
    }

    fun getBankCardBackground(bankName: String): Int {
        // Branches are tried in order and the first match wins, which is why the broad keyword at
        // the end of the blue branch excludes a longer name, letting it fall through to a later
        // red branch.
        return when {
            bankName.contains("浦发") || bankName.contains("中国建设") || bankName.contains("交通")
                    || bankName.contains("上海银行") || bankName.contains("兴业") || bankName.contains("花旗")
                    || bankName.contains("发展")
                    || (bankName.contains("上海") && !bankName.contains("上海农商")) -> R.drawable.bg_card_blue

            bankName.contains("渣打") || bankName.contains("邮政") || bankName.contains("农业")
                    || bankName.contains("民生") -> R.drawable.bg_card_green

            bankName.contains("招商") || bankName.contains("中信") || bankName.contains("工商")
                    || bankName.contains("中国银行") || bankName.contains("华夏")
                    || bankName.contains("北京") -> R.drawable.bg_card_red

            bankName.contains("广发") || bankName.contains("光大") || bankName.contains("上海农商")  -> R.drawable.bg_card_red

            bankName.contains("平安") -> R.drawable.bg_card_orange
            else -> R.drawable.bg_card_defult
        }
    }

}
