package com.talnevel.dzgplus.global

/**
 * Description: 验证码类型
 */
object VerifyCodeType {

    /**
     * 注册验证码
     */
    const val REGISTER = "100001"
    /**
     * 重置密码验证码
     */
    const val FORGET_PWD = "100002"
    /**
     * 重置交易密码
     */
    const val RET_PAY_PWD = "100003"

    /**
     * 修改密码
     */
    const val RESET_PWD = "100004"

}
