/*
 * Maps the pay-password check reply, reading the single SHOPPAYPWDFLAG string.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Whether the shop has a pay password (1) or not (0).
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class CheckPayStatusResponse extends ApiResult {

    /**
     * Kept as text, so callers compare strings; when the element is missing it stays null, which
     * matches neither flag value.
     */
    @Element(name = "SHOPPAYPWDFLAG", required = false)
    private String shoppaypwdflag;

    public String getShoppaypwdflag() {
        return shoppaypwdflag;
    }

    public void setShoppaypwdflag(String shoppaypwdflag) {
        this.shoppaypwdflag = shoppaypwdflag;
    }
}
