/*
 * Delivers the address chosen at level type; receivers must accept null at the town level.
 */
package com.talnevel.utilslib.widget.selAddress.listener;

import com.talnevel.utilslib.widget.selAddress.model.Address;

/**
 * 某一级选中了一个地址（乡镇一级没有数据时 address 为 null）
 */
public interface IAddressSelectListener {
    void selectAddress(int type, Address address);
}
