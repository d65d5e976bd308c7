package com.talnevel.sharelib;

/**
 * 分享结果的监听（各分享渠道收下它，但不回调）
 */
public interface ShareResultListener {
}
