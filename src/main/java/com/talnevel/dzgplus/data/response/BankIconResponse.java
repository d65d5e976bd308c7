/*
 * Binds an EPOSPROTOCOL reply holding one optional BANKICON string next to ApiResult's own fields;
 * the value stays null when the element is missing.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 银行图标 返回信息
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public final class BankIconResponse extends ApiResult {

    @Element(name = "BANKICON" , required = false)
    private String bankIcon;

    public final String getBankIcon() {
        return bankIcon;
    }

    public final void setBankIcon(String bankIcon) {
        this.bankIcon = bankIcon;
    }

}
