package com.talnevel.baselib.common.event

/**
 * The event most screens post; the subscribers of baselib.event.model.MessageEvent receive it too.
 */
open class MessageEvent @JvmOverloads constructor(code: Int, data: Any? = null) :
    com.talnevel.baselib.event.model.MessageEvent(code, data)
