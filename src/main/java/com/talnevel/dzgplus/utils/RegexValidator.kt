/*
 * Validates ID card numbers, mobile numbers, Chinese names, bank card numbers and weak numeric
 * passwords. Pattern checks go through matchesPattern, which requires the whole string to match
 * and returns false for null. The ID card, mobile and sequence checks walk the characters
 * directly.
 */
package com.talnevel.dzgplus.utils

import java.util.regex.Pattern

object RegexValidator {
    /**
     * Used with whole-string matching, so it accepts exactly six identical digits: "111111"
     * matches, "1111111" does not.
     */
    private val repeatedDigitsPattern = "([\\d])\\1{5}"
    private val numberPattern = "^[+]?(\\d+)$"
    private val identifierPattern = "^[a-zA-Z][a-zA-Z0-9_]*$"
    private val emailPattern = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$"
    private val alphanumericPattern = "^[a-zA-Z0-9]{6,10}$"
    private val numericPattern = "^[0-9]{6,10}$"
    private val letterPattern = "^[a-zA-Z]{6,10}$"
    private val urlPattern = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*"
    private val mixedNamePattern = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*"
    private val chineseNamePattern = "^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*\$"
    /**
     * Accepts 16 to 19 bare digits, six digits then one space or hyphen then 10 to 13 digits, or
     * three four-digit groups and a final 4 to 7 digits, each separated by a space or hyphen.
     */
    private val bankCardPattern = "^\\d{16,19}\$|^\\d{6}[- ]\\d{10,13}\$|^\\d{4}[- ]\\d{4}[- ]\\d{4}[- ]\\d{4,7}\$"

    //18位身份证校验
    fun validateIdCard(bankCardNO: String?): Int {
        // Returns 0 when valid, otherwise the first failed check: 1 empty or not 18 characters, 2
        // non-digit among the first 17, 3 bad last character, 4 year outside 1900 to 2100, 5 month
        // outside 1 to 12, 6 impossible day.
        if (bankCardNO == null || bankCardNO.isEmpty()) return 1 //身份证号为空
        if (bankCardNO.length != 18) return 1  //身份证号错误
        for (i in 0..16) {
            if (bankCardNO[i] < '0' || bankCardNO[i] > '9') return 2  //身份证号错误
        }
        if (bankCardNO[17] != 'x' && bankCardNO[17] != 'X' && ('0' > bankCardNO[17] || '9' < bankCardNO[17]))
            return 3  //身份证号错误

        //根据身份档号获取年/月日
        val year = Integer.valueOf(bankCardNO.substring(6, 10)).toInt()
        // The year comes from characters 6 to 9, which the loop has already shown are digits, so
        // the parse cannot throw.
        if (year < 1900 || year > 2100)
            return 4  //身份证号错误
        val month = Integer.valueOf(bankCardNO.substring(10, 12)).toInt()
        if (month < 1 || month > 12)
            return 5 //身份证号错误
        val day = Integer.valueOf(bankCardNO.substring(12, 14)).toInt()
        // Leap years follow the Gregorian rule: 2000 is leap, so a date part of 20000229 passes,
        // while 1900 is not, so 19000229 returns 6.
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            if (2 == month) {
                if (day < 1 || day > 29)
                    return 6  //身份证号错误
            } else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                if (day < 1 || day > 31) return 6  //身份证号错误
            } else {
                if (day < 1 || day > 30) return 6  //身份证号错误
            }
        } else {
            if (month == 2) {
                if (day < 1 || day > 28) return 6  //身份证号错误
            } else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                if (day < 1 || day > 31)
                    return 6  //身份证号错误
            } else {
                if (day < 1 || day > 30) return 6  //身份证号错误
            }
        }
        return 0
    }

    //银行卡校验
    fun isBankCard(text: String?): Boolean {
        return isBankCardNumber(text)
    }

    fun isValidMobile(text: String?): Boolean {
        if (text == null || text.isBlank()) {
            return false
        }
        // Accepts exactly 11 characters starting with 1, all digits by Character.isDigit, which
        // also counts non-ASCII Unicode digits; isMobileNumber applies the same rules.
        if (text.length != 11 || text[0] != '1') {
            return false
        }
        for (c in text) {
            if (!Character.isDigit(c)) {
                return false
            }
        }
        return true
    }

    fun isMobileNumber(number: String?): Boolean {
        if (null == number || "" == number) {
            return false
        }
        if (number.length != 11) {
            return false
        }
        if (number[0] != '1') {
            return false
        }
        var i = number.length
        while (--i >= 0) {
            if (!Character.isDigit(number[i])) {
                return false
            }
        }
        return true
    }

    private fun matchesPattern(pattern: String?, text: String?): Boolean {
        return if (pattern != null && text != null) {
            val r = Pattern.compile(pattern)
            val m = r.matcher(text)
            // matches() needs the entire text to fit, and the pattern is compiled again on each
            // call.
            m.matches()
        } else {
            false
        }
    }

    fun isAlphanumeric(text: String?): Boolean {
        return matchesPattern(alphanumericPattern, text)
    }

    fun isChineseName(text: String?): Boolean {
        return matchesPattern(chineseNamePattern, text)
    }

    fun isDigitsOrLetters(text: String?): Boolean {
        // Accepts 6 to 10 characters that are all digits or all letters; a mix such as "abc123"
        // fails both patterns.
        return matchesPattern(numericPattern, text) || matchesPattern(letterPattern, text)
    }

    fun isBankCardNumber(text: String?): Boolean {
        return matchesPattern(bankCardPattern, text)
    }


    /**
     * 判断重复位数字的密码
     */
    fun isRepeatedDigits(account: String): Boolean {
        return matchesPattern(repeatedDigitsPattern, account)
    }

    /**
     * 递增或递减的数字密码
     */
    fun isSequentialDigits(pwd: String): Boolean {
        var flag = false

        var fCount = 0
        var rCount = 0
        val length = pwd.length - 1
        var i = 0
        while (i < length) {
            // Each adjacent pair is split into two single characters and parsed; a non-digit makes
            // parseInt throw NumberFormatException.
            val str = pwd.substring(i, i + 2)
            val f = Integer.parseInt(str.run { substring(0, str.length - 1) })
            val r = Integer.parseInt(str.run { substring(1, str.length) })
            if (r - f == 1) {
                fCount++
            } else if (r - f == -1) {
                rCount++
            } else {
                // Scanning stops at the first step that is neither +1 nor -1, but steps in both
                // directions may be counted before that point.
                break
            }
            i++
        }
        // True only when exactly five steps go one way: "123456" gives fCount 5, while "1234567"
        // gives 6 and "12345" gives 4, both false.
        run { if (fCount == 5 || rCount == 5) flag = true }
        return flag
    }
}
