/*
 * Declares one operation with no arguments and no result, run through call().
 */
package com.talnevel.dzgplus.service.chain

/**
 * 执行的操作
 */
interface Action {

    fun call()
}
