/*
 * Each outcome, success or error, carries the LocationPlatform that produced it.
 */
package com.talnevel.loclib;

/**
 * 定位结果回调
 */
public interface ULocationResultListener {
    void onSuccess(LocationPlatform platform, ULocationResult result);

    void onError(LocationPlatform platform, int code, String msg);
}
