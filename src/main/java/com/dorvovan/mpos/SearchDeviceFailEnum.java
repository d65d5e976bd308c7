package com.dorvovan.mpos;

/**
 * 搜索蓝牙失败原因
 */
public enum SearchDeviceFailEnum {

    //扫描过程已经开始
    ALREADY_STARTED,
    //应用注册（scanner扫码模块）失败
    APPLICATION_REGISTRATION_FAILED,
    //内部错误，未能启动扫描过程
    INTERNAL_ERROR,
    //不支持特性
    FEATURE_UNSUPPORTED,
    //硬件资源不够
    OUT_OF_HARDWARE_RESOURCES,
    //超时
    TIME_OUT
}
