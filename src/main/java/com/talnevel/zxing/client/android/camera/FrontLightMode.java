package com.talnevel.zxing.client.android.camera;

/**
 * 扫码时的补光方式：开、自动、关
 */
public enum FrontLightMode {
    ON,
    AUTO,
    OFF
}
