/*
 * Reads the shop's FEERATE string from an EPOSPROTOCOL reply; the getter returns null when the
 * element is absent.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class ShopRateResponse extends ApiResult {

    /** 标准费率 (%) */
    @Element(name = "FEERATE", required = false)
    private String feeRate;

    public String getFeeRate() {
        return feeRate;
    }
}
