package com.talnevel.dzgplus.global

/**
 * Description: 绑定动作操作类型
 */
enum class TerminalOperateType {
    /**
     *已绑定终端 激活操作
     */
    TYPE_BIND,
    /**
     * 直接执行交易目的
     */
    TYPE_DEALING
}
