/*
 * Pairs an integer error code with an optional, nullable message.
 */
package com.talnevel.dzgplus.global

data class CommonError(val code: Int, val msg: String?)
