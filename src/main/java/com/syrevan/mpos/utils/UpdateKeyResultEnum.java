/*
 * Reports the outcome of a key update, SUCCESS included, with Chinese text from getDesc.
 * PAIL_ERROR means the key held on the backend does not match.
 */
package com.syrevan.mpos.utils;

public enum UpdateKeyResultEnum {
    SUCCESS("成功"),
    ALGORITHM_NOT_SUPPORT("算法不支持"),

    KEY_NOT_EXIST("Key不存在"),

    PARAMETER_ERROR("参数错误"),

    OTHER_ERROR("其它错误"),

    PAIL_ERROR("后台秘钥不匹配");

    private String desc;

    private UpdateKeyResultEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
