/*
 * Reads one bill page: the day's figures placed directly under EPOSPROTOCOL, plus the TRADES list,
 * with each entry mapped by MerchantBillItem.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "EPOSPROTOCOL", strict = false)
public class MerchantBillListResponse extends ApiResult {
    /** How many trades the day has, and the sum of its paid ones (yuan). */
    @Element(name = "TOTAL", required = false)
    private String total;
    /**
     * This TRADEAMOUNT sits directly under EPOSPROTOCOL, so it is read separately from the
     * per-trade TRADEAMOUNT that MerchantBillItem reads inside each TRADE.
     */
    @Element(name = "TRADEAMOUNT", required = false)
    private String tradeAmount;
    /**
     * Null, not empty, when TRADES is missing, since the field has no initializer.
     */
    @ElementList(name = "TRADES", required = false)
    private List<MerchantBillItem> list;

    public String getTotal() {
        return total;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public List<MerchantBillItem> getList() {
        return list;
    }
}
