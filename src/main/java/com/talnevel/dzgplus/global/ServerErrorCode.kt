package com.talnevel.dzgplus.global

/**
 * Description: 服务端错误码
 */

object ServerErrorCode {

    /**
     *  用户已在其它地方登录
     */
    const val LOGIN_IN_OTHER_PLACE = "100"
    /**
     * 操作时效过长
     */
    const val LONG_TIME_OPERATION = "101"
}
