package com.talnevel.baselib.common.event

/**
 * An event that carries only its code.
 */
class CodeEvent(code: Int) : MessageEvent(code)
