/*
 * Maps a single-trade reply whose DATA element carries JSON text, kept unparsed as a string.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One trade: data is the JSON of BillDetail.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class DealDetailResponse extends ApiResult {

    /**
     * Decoding the JSON is left to the caller; null when DATA is missing.
     */
    @Element(name = "DATA", required = false)
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
