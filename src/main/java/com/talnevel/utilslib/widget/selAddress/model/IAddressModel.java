/*
 * Loads the addresses of level type under the given parent and answers through the callback.
 */
package com.talnevel.utilslib.widget.selAddress.model;

/**
 * 按上一级地址加载某一级（type：AddressFragment 的 ADDRESS_PROVINCE…ADDRESS_TOWN）
 */
public interface IAddressModel {
    void getAddress(int type, Address address, IAddressCallback addressCallback);
}
