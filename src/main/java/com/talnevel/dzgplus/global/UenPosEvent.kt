package com.talnevel.dzgplus.global

/**
 * Description: uenPOS包POS处理信息
 */

data class UenPosEvent(val status: Int,
                       val msg: String? = null,
                       val data: Any? = null)
