package com.talnevel.dzgplus.utils.extension

/**
 *
 *<p> desc： 字符串格式化扩展
 *<p>
 */

/**
 *  银行卡号加密
 *  例如：6001231212******3232，其中前6位和后4位不做加密，使用******替换中间部分数字
 */
fun String.bankCardNumEncrypt() = if (this.length < 10) this else this.replaceRange(6,this.length-4,"******")

/**
 *  手机号加密
 *  例如：150****2222，其中前3位和后4位不做加密，使用****替换中间部分数字
 */
fun String.phoneNumEncrypt() = if (this.length < 7) this else this.replaceRange(3,this.length-4,"****")

/**
 *  身份证号码加密
 *  其中前6位和后4位不做加密，使用********替换中间部分数字
 */
fun String.idCardNumEncrypt() = if (this.length < 10) this else this.replaceRange(6,this.length-4,"********")

/**
 *  姓名加密
 *  替换首位字符，不考虑复姓等情况
 */
fun String.authNameEncrypt() = if (this.length < 2) this else this.replaceRange(0,1,"*")
