/*
 * Immutable pair of code and name for one region; AddressAdapter compares entries by code to find
 * the chosen one.
 */
package com.talnevel.utilslib.widget.selAddress.model;

/**
 * 地址（某一级地区）：编码与名称
 */
public class Address {
    private String code;
    private String name;

    public Address(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
