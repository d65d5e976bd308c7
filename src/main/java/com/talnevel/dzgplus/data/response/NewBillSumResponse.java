/*
 * Carries one value, the TRADEAMTTOTAL total from an EPOSPROTOCOL reply, kept as text. Extra tags
 * are ignored, and a missing total leaves it null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class NewBillSumResponse extends ApiResult {


    @Element(name = "TRADEAMTTOTAL", required = false)
    private String tradeAmount;

    public final String getTradeAmount() {
        return tradeAmount;
    }

    public final void setTradeAmount(String tradeAmount) {
        this.tradeAmount = tradeAmount;
    }
}
