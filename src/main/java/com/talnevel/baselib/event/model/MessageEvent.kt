package com.talnevel.baselib.event.model

/**
 * An EventBus event: a code (see global/EventConstant) and what goes with it. The events posted
 * under other names (common.event.MessageEvent, CodeEvent, CommonEvent) extend this one, so a
 * screen subscribed here receives them all.
 */
open class MessageEvent @JvmOverloads constructor(val code: Int, val data: Any? = null) {

    fun getEventCode(): Int = code
}
