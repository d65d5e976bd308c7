package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class WithdrawParamResponse extends ApiResult {

    /** "1" when the wallet (cashback) entry is open for the shop. */
    @Element(name = "SHOPCASHBACKFLAG", required = false)
    private String shopCashbackFlag;

    public String getShopCashbackFlag() {
        return shopCashbackFlag;
    }
}
