package com.talnevel.dzgplus.data.trade

/**
 * @desc 工作密钥
 */
data class PosWorkKey(
        // pos设备号
        val deviceId: String,
        // des密钥
        val desKey: String,
        // pin密钥
        val pinKey: String,
        // mac密钥
        val macKey: String
)
