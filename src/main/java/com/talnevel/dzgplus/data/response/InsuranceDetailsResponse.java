/*
 * Maps the insurance order reply into six optional strings; which of them are present depends on
 * the kind of query, and any missing element leaves null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Insurance/findInsOrder: the cover of one trade (TRADENO given), or the shop's cover (capital
 * security: STATUS and SUMAMOUNT only). STATUS "1" is covered.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class InsuranceDetailsResponse extends ApiResult {

    @Element(name = "TRADENO", required = false)
    private String tradeNo;
    /**
     * TRADAMOUNT keeps the element's own spelling, since the serializer matches that exact name.
     */
    @Element(name = "TRADAMOUNT", required = false)
    private String tradAmount;
    @Element(name = "SUMAMOUNT", required = false)
    private String sumAmount;
    /**
     * Amounts are raw text, so any arithmetic on them needs parsing and a null check first.
     */
    @Element(name = "PRMAMOUNT", required = false)
    private String prmAmount;
    @Element(name = "STATUS", required = false)
    private String status;
    @Element(name = "TRADEDATE", required = false)
    private String tradeDate;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getTradAmount() {
        return tradAmount;
    }

    public String getSumAmount() {
        return sumAmount;
    }

    public String getPrmAmount() {
        return prmAmount;
    }

    public String getStatus() {
        return status;
    }

    public String getTradeDate() {
        return tradeDate;
    }
}
