/*
 * Phone-number check: only an 11-character string that starts with '1' and is all digits passes.
 */
package com.talnevel.dzgplus.utils.extension

/**
 *
 *<p> desc： 校验码工具类
 *<p>
 */

/**
 * 校验手机号
 * */
fun String.verifyPhone() = this.isNotEmpty() && this.length == 11 && this[0] == '1' && isStrAllDigit(this)

fun isStrAllDigit(str:String):Boolean{
    for (c in str) {
        if (!Character.isDigit(c)){
            return false
        }
    }
    return true
}
