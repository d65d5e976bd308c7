/*
 * Maps one TRADE entry of a bill list. It is a nested element, not a whole reply, so it does not
 * extend ApiResult.
 */
package com.talnevel.dzgplus.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** One QR trade of the XinShan merchant's bill. */
@Root(name = "TRADE", strict = false)
public class MerchantBillItem {
    @Element(name = "TRADENO", required = false)
    private String tradeNo;
    @Element(name = "BODY", required = false)
    private String body;
    /**
     * Kept as the server's text; no date parsing happens here.
     */
    @Element(name = "PAYFINISHTIME", required = false)
    private String payFinishTime;
    /**
     * The amount stays a string, and a missing element leaves it null, so check and parse it
     * before formatting or summing.
     */
    @Element(name = "TRADEAMOUNT", required = false)
    private String tradeAmount;
    /** SUCCESS once paid. */
    @Element(name = "TRADESTATUS", required = false)
    private String tradeStatus;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getBody() {
        return body;
    }

    public String getPayFinishTime() {
        return payFinishTime;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }
}
