/*
 * Results of startLocation reach the listener passed in, not a return value.
 */
package com.talnevel.loclib;

/**
 * 一个定位平台：开始定位（结果交给 result）、停止定位
 */
public interface ULocationHelper {
    void startLocation(ULocationResultListener result);

    void stopLocation();
}
