package com.talnevel.dzgplus.data.account

/**
 * 认证冻结状态
 */
enum class AuthFreezeStatus(var desc: String?, var code: String?) {
    /**
     * 未被冻结
     */
    NO("未被冻结", "01"),

    /**
     * 被冻结
     */
    FREEZE("被冻结", "02"),

    /**
     * 解冻审核中
     */
    UNFREEZING("解冻审核中", "03"),

    /**
     * 解冻完成
     */
    UNFREEZE_COMPLETE("解冻成功", "04");

}
