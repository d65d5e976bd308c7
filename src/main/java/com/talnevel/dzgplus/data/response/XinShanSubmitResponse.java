/*
 * Reads the MERCHANTCODE and XINSHANSHOPNO that a submitted application returns, both optional
 * strings.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The merchant the receipt application created.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class XinShanSubmitResponse extends ApiResult {
    @Element(name = "MERCHANTCODE", required = false)
    private String merchantCode;
    /**
     * Read separately from MERCHANTCODE, so either one can be null on its own when its element is
     * missing.
     */
    @Element(name = "XINSHANSHOPNO", required = false)
    private String xinshanShopNo;

    public String getMerchantCode() {
        return merchantCode;
    }

    public String getXinshanShopNo() {
        return xinshanShopNo;
    }
}
