/*
 * Defines one condition: check() reports whether it holds, and doValid() handles the other case.
 */
package com.talnevel.dzgplus.service.interceptor

/**
 * 执行的验证
 */
interface Valid {

    fun check(): Boolean

    fun doValid()
}
