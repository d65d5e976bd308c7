package com.talnevel.dzgplus.service.chain;

/**
 * 链式调用上下文辅助类
 */
public interface Check {
    /**
     * 是否校验通过
     */
    boolean isPassed();

    /**
     * 校验流程执行对应行为
     */
    void perform();
}
