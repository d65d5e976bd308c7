package com.talnevel.dzgplus.global

/**
 * Description: http请求错误
 */

data class HttpRequestErrorEvent(val what: Int, val obj: Any?)
