/*
 * Asynchronous result of loading one address level: the list, or the failure.
 */
package com.talnevel.utilslib.widget.selAddress.model;

import java.util.List;

/**
 * 某一级地址的加载结果
 */
public interface IAddressCallback {
    void onAddressResp(List<Address> addressResp);

    void onError(Exception e);
}
