/*
 * Lists the reasons a Bluetooth scan can fail, each with a Chinese message from getDesc.
 * ALREADY_STARTED is for a scan that is already running.
 */
package com.syrevan.mpos.utils;

public enum ScanFailEnum {
    NOT_INIT("未正确初始化,请先调用open函数初始化"),
    BLUETOOTH_ERROR("蓝牙错误,请查看本机蓝牙是否可用"),
    ALREADY_STARTED("正在扫描"),
    INTERNAL_ERROR("蓝牙内部错误"),
    UNSUPPORT("类型不支持"),
    SCAN_TIMEOUT("扫描超时");

    private String desc;

    private ScanFailEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
