package com.talnevel.dzgplus.global

/**
 * Description: 版本更新策略
 */
object VersionUpdateState {
    /**
     * 0不升级 1强制升级 2前台提示升级
     */
    /**
     * 无升级策略
     */
    const val STATE_NORMAL = "0"
    /**
     * 强制升级策略
     */
    const val STATE_FORCE = "1"
    /**
     * 前台提示升级策略(有新版本)
     */
    const val STATE_NEWEST = "2"
}
