/*
 * Holds the mutable state of one check run: the action to call once the checks are done, a
 * first-in first-out queue of checks still waiting, and the check whose prompt is currently shown.
 * ChainExecutor owns one instance and reads, polls and clears these fields directly.
 */
package com.talnevel.dzgplus.service.chain;

import java.util.ArrayDeque;
import java.util.Queue;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 交易验证链状态类
 */
public final class ActionChainState {
    public static final ActionChainState.Companion Companion = new ActionChainState.Companion((DefaultConstructorMarker)null);
    /**
     * 校验通过后需要执行的动作
     */
    private Action action;
    /**
     * 校验队列
     */
    private final Queue<Check> queue = (Queue)(new ArrayDeque());
    /**
     * 当前校验
     */
    private Check current;

    public final void setAction(Action action) {
        this.action = action;
    }

    public final Action getAction() {
        return this.action;
    }

    public final Queue<Check> getQueue() {
        return this.queue;
    }

    public final void setCurrent(Check current) {
        this.current = current;
    }

    public final Check getCurrent() {
        return this.current;
    }

    public final ActionChainState add(Check valid) {
        Intrinsics.checkParameterIsNotNull(valid, "valid");
        this.queue.add(valid);
        return this;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
