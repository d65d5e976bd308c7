/*
 * Plain, stateless checks for input formats: empty values, digit strings, Chinese 18-character
 * identity numbers, phone numbers, Luhn card digits, and a set of regex patterns for accounts,
 * emails, passwords, URLs, names and bank cards. Each method is independent, so no call order is
 * required. The public validate methods all pass their pattern to the private match helper, which
 * requires the whole input to fit the pattern and returns false for a null input. Methods that
 * return a code or a character report bad input through a sentinel value ('N' or a nonzero code)
 * instead of throwing.
 */
package com.talnevel.dzgplus.utils

import android.text.TextUtils
import java.util.regex.Pattern

object VerifyUtils {


    /**
     * 校验数组（列表）、集合、字符串、对象是否为空(null)
     * @param value
     * @return
     */
    fun isNullOrEmpty(value: Any?): Boolean {
        if (value == null) return true

        if (value is CharSequence) {
            val temp = value as CharSequence?
            return temp!!.length == 0
        }
        if (value is Collection<*>) {
            val temp = value as Collection<*>?
            return temp!!.isEmpty()
        }
        if (value is Map<*, *>) {
            val temp = value as Map<*, *>?
            return temp!!.isEmpty()
        }
        // Only object arrays reach this branch; primitive arrays such as IntArray are not
        // Array<*>, so they fall through and return false. An object array counts as empty when
        // any element is null or empty, checked recursively. For example, arrayOf("a", "") returns
        // true.
        if (value is Array<*>) {
            if (value.size == 0) {
                return true
            } else {
                var flag = false
                for (childValue in value) {
                    flag = isNullOrEmpty(childValue)
                    if (flag) {
                        break
                    }
                }
                return flag
            }
        }
        return false
    }

    /**
     * 是否为数字
     *
     * @param str
     * @return
     */
    fun isNumeric(str: String): Boolean {
        // Scans from the last index down, and an empty string returns true. Character.isDigit also
        // accepts non-ASCII Unicode digits.
        var i = str.length
        while (--i >= 0) {
            if (!Character.isDigit(str[i])) {
                return false
            }
        }
        return true
    }


    /**
     * 验证身份证
     *
     * @param IdStr 身份证号码
     * @return 验证码:合法为0, { 1,身份证号码为空或位数不对; 2,前17位含非数字字符; 3,末位校验码字符非法;
     * 4,出生年份超出范围; 5,出生月份不正确; 6,出生日期不正确 }
     */
    fun verifyIDCard(IdStr: String?): Int {
        if (IdStr == null || IdStr.length == 0) {
            return 1
        }
        // Only 18-character inputs are examined; every other length falls through to the final
        // return 1.
        if (IdStr.length == 18) {
            for (i in 0..16) {
                if (IdStr[i] < '0' || IdStr[i] > '9') {
                    return 2
                }
            }
            // Only the form of the last character is checked: it may be a digit or x/X. It is not
            // compared with a value computed from the first 17 digits.
            if ((IdStr[17] != 'x') && (IdStr[17] != 'X')) {
                val ch = IdStr[17]
                if ('0' > ch || '9' < ch) {
                    return 3
                }
            }
            // The substrings are safe to parse because positions 0 to 16 were already confirmed to
            // be ASCII digits.
            val year = IdStr.substring(6, 10).toInt()
            if (year < 1900 || year > 2100) {
                return 4
            }
            val month = IdStr.substring(10, 12).toInt()
            if (month < 1 || month > 12) {
                return 5
            }
            val date = IdStr.substring(12, 14).toInt()
            // Gregorian leap rule. For example, year 2000 is a leap year, so February allows day
            // 29, while 1900 is not, so February stops at 28.
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {// 闰年
                if (2 == month) {
                    if (date < 1 || date > 29) {
                        return 6
                    }
                } else {
                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                        if (date < 1 || date > 31) {
                            return 6
                        }
                    } else {
                        if (date < 1 || date > 30) {
                            return 6
                        }
                    }
                }
            } else {
                if (month == 2) {
                    if (date < 1 || date > 28) {
                        return 6
                    }
                } else {
                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                        if (date < 1 || date > 31) {
                            return 6
                        }
                    } else {
                        if (date < 1 || date > 30) {
                            return 6
                        }
                    }
                }
            }
            return 0
        }
        return 1
    }

    /**
     * 验证信用卡
     *
     * @param sCard
     * @return
     */
    fun verifyAccountCard(sCard: String?): Boolean {
        if (sCard == null || sCard.length == 0) {
            return false
        }
        // Accepts only a 4 followed by 12 or 15 more digits, which gives 13 or 16 digits in total,
        // before the Luhn test is applied.
        val reCard = "^(4\\d{12}(?:\\d{3})?)$"
        val com1 = Pattern.compile(reCard)
        val mat = com1.matcher(sCard)
        if (mat.find()) {
            return isLuhn(sCard)
        } else {
            return false
        }
    }

    /**
     * 检查银行卡号合法性
     *
     * @param cardId
     * @return
     */
    fun checkBankCard(cardId: String?): Boolean {
        // Checks the format only through bankCard_regx; no Luhn digit is verified.
        return validateBankCard(cardId)
    }

    /**
     * 计算银行卡号的luhm校验位，输入非法时返回'N'
     *
     * @param nonCheckCodeCardId 不含校验位的卡号
     * @return
     */
    fun getBankCardCheckCode(nonCheckCodeCardId: String?): Char {
        if (nonCheckCodeCardId == null) {
            return 'N'
        }

        if (nonCheckCodeCardId.trim().length == 0) {
            return 'N'
        }

        // The digit test runs on the untrimmed string, so surrounding spaces already fail here and
        // the later trim changes nothing.
        if (!nonCheckCodeCardId.matches("\\d+".toRegex())) {
            return 'N'
        }

        val chs = nonCheckCodeCardId.trim().toCharArray()
        var luhmSum = 0
        //luhm校验位
        var i = chs.size - 1
        var j = 0
        // Walks from the rightmost digit, doubling when j is even, so the digit nearest the
        // missing check digit is doubled. For example, "7992739871" sums to 67, and 10 - 7 gives
        // the check code '3'.
        while (i >= 0) {
            //从最后一个数依次进行累加,第二、四、六...依次*2
            var k = chs[i] - '0'

            if (j % 2 == 0) {
                //双数
                k *= 2
                // Adds the two decimal digits of a doubled value. For example, 8 doubles to 16,
                // which becomes 1 + 6 = 7.
                k = k / 10 + k % 10
            }

            luhmSum += k

            --i
            ++j
        }

        return if (luhmSum % 10 == 0) '0' else (10 - luhmSum % 10 + '0'.toInt()).toChar()
    }

    /**
     * luhn算法判断 银行卡
     *
     * @param strNum
     * @return
     */
    fun isLuhn(strNum: String?): Boolean {
        var iOddSum = 0
        var iEvenSum = 0
        var iNum: Int

        var bOdd = true

        // A null input throws on the !! assertion, and any non-digit character throws
        // NumberFormatException when it is parsed.
        var i = strNum!!.length - 1
        while (i >= 0) {
            val cDigit = strNum[i]
            iNum = ("" + cDigit).toInt()

            if (bOdd) {
                iOddSum += iNum
            } else {
                iNum *= 2
                if (iNum > 9) {
                    // For doubled values from 10 to 18, n % 10 + 1 equals the sum of the digits.
                    // For example, 16 becomes 7.
                    iNum = iNum % 10 + 1
                }
                iEvenSum += iNum
            }
            bOdd = !bOdd

            --i
        }

        // The rightmost (check) digit is added as it is and every second digit to its left is
        // doubled, so "79927398713" sums to 70 and passes.
        return (iEvenSum + iOddSum) % 10 == 0
    }

    /**
     *  验证验证码
     * @return
     */
    fun verifyVerCode(): Boolean {
        return false
    }

    //特殊字符
    fun IsUnLegal(str: String): Boolean {

        val regEx = "[\n\t`~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
        val p = Pattern.compile(regEx)
        val m = p.matcher(str)
        // find() returns true as soon as any one character from the class appears anywhere in the
        // string.
        return m.find()
    }


    /**
     * 校验手机号
     *
     * @param str
     * @return
     */
    fun verifyPheNumber(str: String?): Boolean {
        if (null == str || "" == str) {
            return false
        }
        // Requires exactly 11 characters, starting with '1', and all of them digits as judged by
        // Character.isDigit.
        if (11 != str.length) {
            return false
        }
        if (str[0] != '1') {
            return false
        }
        var i = str.length
        while (--i >= 0) {
            if (!Character.isDigit(str[i])) {
                return false
            }
        }
        return true
    }

    /**
     * 正则表达式
     *
     * @param patternContent
     * @param patternCoder
     * @return
     */
    fun patternCode(patternContent: String, patternCoder: String): String? {
        // Returns the first substring matching patternCoder, or null when the content is empty or
        // nothing matches.
        if (TextUtils.isEmpty(patternContent)) {
            return null
        }
        val p = Pattern.compile(patternCoder)
        val matcher = p.matcher(patternContent)
        return if (matcher.find()) {
            matcher.group()
        } else null
    }


    /**
     * 私有正则表达式
     *
     * @param regex
     * @param input
     * @return
     */
    private fun match(regex: String?, input: String?): Boolean {
        return if (input == null || regex == null) {
            false
        } else {
            // matches() requires the entire input to fit the pattern, unlike the find() calls used
            // elsewhere in this object.
            Pattern.compile(regex).matcher(input).matches()
        }
    }

    /**
     * 正则:字母开头,允许字母数字下划线
     */
    private var userName_regx = "^[a-zA-Z][a-zA-Z0-9_]*$"

    /**
     * 正则:邮箱
     */
    private var email_regx = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$"
    /**
     * 正则:密码
     */
    private var password_regx = "^[a-zA-Z0-9]{6,10}$"

    /**
     * 正则：6位相同数字
     */
    private var PASSWORD_SAME_REGX = "([\\d])\\1{5}"

    /**
     * 正则：正整数
     */
    private var POSITIVE_INTEGER = "^[+]?0*([1-9]\\d*)$"


    /**
     * 正则：仅数字
     */
    private var digital_regx = "^[0-9]{6,10}$"
    /**
     * 正则：仅字母
     */
    private var letters_regx = "^[a-zA-Z]{6,10}$"

    /**
     * 正则：url地址
     */
    private var url_regx = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*"
    /**
     * 正则：依次由汉字、小写字母、大写字母、数字、-、_、空白组成
     */
    private var special_regx = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*"


    /**
     * 正则：真实姓名
     */
    private var userRealName_regx = "^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*\$"

    /**
     * 正则：银行卡号
     */
    private var bankCard_regx = "^\\d{16,19}\$|^\\d{6}[- ]\\d{10,13}\$|^\\d{4}[- ]\\d{4}[- ]\\d{4}[- ]\\d{4,7}\$"


    /**
     * 校验账号
     *
     * @param account 账号
     */
    fun validateAccount(account: String?): Boolean {
        return match(userName_regx, account)
    }

    /**
     * 校验邮箱
     *
     * @param email 邮箱地址
     */
    fun validateEmail(email: String?): Boolean {
        return match(email_regx, email)
    }

    /**
     * 校验用户名
     *
     * @param input 用户名（账号）
     */
    fun validateUserName(input: String?): Boolean {
        // True when the input is a letter-led account name, an 11-digit phone number starting with
        // 1, or an email address.
        return validateAccount(input) || verifyPheNumber(input) || validateEmail(input)
    }


    /**
     * 校验密码
     *
     * @param input 密码
     */
    fun validatePassword(input: String?): Boolean {
        return match(password_regx, input)
    }

    /**
     * 校验url
     *
     * @param input url地址
     */
    fun validateUrl(input: String?): Boolean {
        return match(url_regx, input)
    }

    /**
     * 校验字符组成是否符合special_regx
     *
     * @param input 待校验字符串
     */
    fun validateSpecial(input: String?): Boolean {
        return match(special_regx, input)
    }

    /**
     * 校验用户名
     *
     * @param input 用户名（真实姓名）
     */
    fun validateRealName(input: String?): Boolean {
        return match(userRealName_regx, input)
    }

    /**
     * 校验密码强度
     *
     * @param input 密码
     */
    fun validatePassWordStrength(input: String?): Boolean {
        // True when the input is 6 to 10 characters made only of digits, or only of letters.
        return match(digital_regx, input) || match(letters_regx, input)
    }

    /**
     * 校验银行卡卡号
     *
     */
    fun validateBankCard(input: String?): Boolean {
        return match(bankCard_regx, input)
    }

    /**
     * 判断是否为6位相同数字
     */
    fun pwdSameRegx(account: String): Boolean {
        // Because match uses whole-string matching, true only for exactly six repeats of one
        // digit, such as "888888"; "8888889" is false.
        return match(PASSWORD_SAME_REGX, account)
    }

    /**
     * 判断开头的数字是否连续递增或递减
     */
    fun continuousArrangement(pwd: String): Boolean {
        var aContinuous = 0
        var bContinuous = 0
        // Compares each adjacent pair of characters and stops at the first step that is not +1 or
        // -1. Strings with fewer than two characters skip the loop, and a non-digit character
        // inside the scanned prefix throws NumberFormatException.
        for (i in 0 until pwd.length - 1) {
            val s = pwd.substring(i, i + 2)
            val a = s.substring(0, s.length - 1).toInt()
            val b = s.substring(1, s.length).toInt()
            if (b - a == 1) {
                aContinuous++
            } else if (b - a == -1) {
                bContinuous++
            } else {
                break
            }
        }
        // Requires exactly five steps in one direction. So "123456" gives true, "1234567" gives
        // six steps and false, and "123210" counts 2 up and 3 down and gives false.
        return aContinuous == 5 || bContinuous == 5
    }

    /**
     * 判断是否为正整数
     */
    fun isPositiveInteger(str: String?): Boolean {
        // Leading zeros and a '+' are allowed, so "+007" matches, but "0" and "000" do not.
        return Pattern.matches(POSITIVE_INTEGER, str)
    }
}
