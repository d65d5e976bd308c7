package com.talnevel.dzgplus.data.account

/**
 * 实名认证状态
 */
enum class AuthStatus(var desc: String?, var code: String?) {
    /** 尚未实名认证 */
    NO_AUTH("尚未实名认证", "00"),

    /** 实名认证审核中 */
    AUTH_REVIEW("实名认证审核中", "01"),

    /** 实名认证已通过 */
    AUTH_SUCCESS("实名认证已通过", "02"),

    /** 实名认证未通过 */
    AUTH_FAIL("实名认证未通过", "03")
}
