package com.talnevel.dzgplus.service.interceptor

import com.talnevel.dzgplus.service.chain.Action

/**
 * Runs one action behind its valids: the valids that already pass are dropped, the first one that
 * does not shows its prompt and the action waits (its dialog clears the call); with none left the
 * action runs.
 */
class SingleCall private constructor() {

    private var callUnit = CallUnit()

    /** Starts a new call: whatever an earlier call left is dropped. */
    fun addAction(action: Action): SingleCall {
        callUnit = CallUnit.newInstance(action)
        return this
    }

    fun addValid(valid: Valid): SingleCall {
        callUnit.addValid(valid)
        return this
    }

    fun doCall() {
        callUnit.check()
        val valid = callUnit.validQueue.poll()
        if (valid == null) {
            callUnit.action?.call()
            clear()
        } else {
            callUnit.lastValid = valid
            valid.doValid()
        }
    }

    fun clear() {
        callUnit = CallUnit()
    }

    companion object {
        private val instance = SingleCall()

        @JvmStatic
        fun getInstance(): SingleCall = instance
    }
}
