package com.talnevel.baselib.utils.rx

import com.talnevel.baselib.event.model.MessageEvent

/**
 * An event with a code and optional data, received by the MessageEvent subscribers.
 */
class CommonEvent @JvmOverloads constructor(code: Int, data: Any? = null) : MessageEvent(code, data)
