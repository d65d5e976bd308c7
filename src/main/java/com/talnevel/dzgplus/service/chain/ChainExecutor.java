/*
 * Runs queued checks one at a time and calls a stored action once none remain. A run is set up by
 * withAction, which resets the state, then by addCheck calls, then by execute. All callers share
 * one instance created by InstanceHolder.
 */
package com.talnevel.dzgplus.service.chain;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 交易验证链
 */
public final class ChainExecutor {
    public static final ChainExecutor.Companion Companion = new ChainExecutor.Companion((DefaultConstructorMarker)null);
    /**
     * 验证状态链
     */
    private ActionChainState chain = new ActionChainState();

    /**
     * 添加通过后执行的Action
     * @param action 行为
     */
    public final ChainExecutor withAction(Action action) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        this.clear();
        this.chain.setAction(action);
        return this;
    }

    /**
     * 添加验证项
     * @param valid 验证对象
     */
    public final ChainExecutor addCheck(Check valid) {
        Intrinsics.checkParameterIsNotNull(valid, "valid");
        // isPassed is asked here, when the check is added. A check that passes now is never queued
        // or shown, even if its state changes before execute.
        if (valid.isPassed()) {
            return this;
        } else {
            this.chain.add(valid);
            return this;
        }
    }

    /**
     * 执行验证
     */
    public final void execute() {
        // 当前校验尚未通过时不继续执行
        if (this.chain.getCurrent() == null || this.chain.getCurrent().isPassed()) {
            // The action runs only when the queue is empty and the current check, if any, now
            // passes. Clearing afterwards drops the action, so it is called once per run.
            if (this.chain.getQueue().size() == 0 && this.chain.getAction() != null) {
                Action action = this.chain.getAction();
                if (action == null) {
                    Intrinsics.throwNpe();
                }

                action.call();
                this.clear();
            } else {
                // Otherwise the head of the queue becomes the current check and shows its prompt.
                // execute then returns and leaves the rest of the queue waiting.
                Check next = (Check)this.chain.getQueue().poll();
                this.chain.setCurrent(next);
                next.perform();
            }
        }
    }

    /**
     * 清空数据
     */
    public final void clear() {
        this.chain.getQueue().clear();
        this.chain.setAction((Action)null);
        this.chain.setCurrent((Check)null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Returns the executor created when InstanceHolder is first initialised; the JVM runs that
         * initialiser once, so every caller gets the same object.
         */
        public final ChainExecutor getInstance() {
            return ChainExecutor.InstanceHolder.INSTANCE.getInstance();
        }
    }


    /**
     * 单例辅助类
     */
    private static final class InstanceHolder {
        public static final ChainExecutor.InstanceHolder INSTANCE;
        /**
         * 实例对象
         */
        private static final ChainExecutor instance;

        public final ChainExecutor getInstance() {
            return instance;
        }

        static {
            ChainExecutor.InstanceHolder holder = new ChainExecutor.InstanceHolder();
            INSTANCE = holder;
            instance = new ChainExecutor();
        }
    }
}
