package com.talnevel.dzgplus.global

/**
 * Description: uenPOS包POS处理信息 (the trade flow's events: a status code, a text and a payload)
 */
class UenPosEventV2(val status: Int, val msg: String?, val `object`: Any?) {

    constructor(status: Int) : this(status, null, null)

    constructor(status: Int, msg: String?) : this(status, msg, null)

    constructor(status: Int, `object`: Any?) : this(status, null, `object`)
}
