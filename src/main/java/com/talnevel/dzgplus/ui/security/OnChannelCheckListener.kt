/*
 * A single callback that reports a boolean checked state.
 */
package com.talnevel.dzgplus.ui.security

interface OnChannelCheckListener {
    fun check(check: Boolean)
}
