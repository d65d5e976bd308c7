/*
 * Holds a reader's Bluetooth name and address, fixed at construction. Being Serializable, it can
 * be put into an Intent extra or a Bundle.
 */
package com.talnevel.poslib.data;

import java.io.Serializable;

/**
 * 搜索到的蓝牙刷卡器：名称与地址
 */
public class PosBtDevice implements Serializable {
    private String name;
    private String address;

    public PosBtDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
