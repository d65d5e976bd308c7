package com.talnevel.utilslib.widget.selAddress.model;

import com.talnevel.utilslib.widget.selAddress.loader.AddressLoader;

/**
 * 地址选择框的数据来源（以 presenter 之名传入）
 */
public interface AddressPresenter extends AddressLoader {
}
