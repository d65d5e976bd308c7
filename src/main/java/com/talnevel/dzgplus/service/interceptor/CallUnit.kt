/*
 * Holds an optional Action together with a first-in, first-out queue of Valid checks. The addValid
 * method returns the same unit, so several checks can be chained in one expression. The check
 * method then drops each queued Valid that currently passes.
 */
package com.talnevel.dzgplus.service.interceptor

import com.talnevel.dzgplus.service.chain.Action
import java.util.ArrayDeque
import java.util.Queue

/**
 * 执行任务单元
 */
class CallUnit {
    val validQueue: Queue<Valid> = ArrayDeque()

    //保存前一个操作
    var lastValid: Valid? = null

    //控制执行的操作
    var action: Action? = null

    constructor()

    companion object {

        fun newInstance(action: Action): CallUnit {
            return CallUnit(action)
        }
    }

    constructor(action: Action) : this() {
        this.action = action
    }

    //当前操作把候选数据加入到队列中
    fun addValid(valid: Valid): CallUnit {
        this.validQueue.add(valid)
        return this
    }

    //遍历候选数据，通过验证的移出队列
    fun check() {
        // Entries whose check() returns false stay in their original order. An empty queue is left
        // unchanged.
        validQueue.removeAll { it.check() }
    }
}
