/*
 * Maps an EPOSPROTOCOL XML reply onto seven optional text fields through Simple XML annotations. A
 * missing element leaves its field null, and unknown elements are ignored. Nothing is converted:
 * counts, status and amounts are returned as the text the reply held.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL",strict = false)
public final class HomeActivityAwardResponse extends ApiResult {
    /**
     * ID and SHOPNO are read as given, and nothing here validates their form.
     */
    @Element(name = "ID",required = false)
    private String id;
    @Element(name = "SHOPNO",required = false)
    private String shopNo;
    /**
     * These are held as text, so a numeric target must be parsed by the caller before it is
     * compared with the trade totals below.
     */
    @Element(name = "TARGETNUM",required = false)
    private String targetNum;
    @Element(name = "TARGETSTATUS",required = false)
    private String targetStatus;
    @Element(name = "ASSESSTIME",required = false)
    private String assessTime;
    /**
     * Both totals are unparsed strings, and a missing element gives null, so parse them with a
     * null check.
     */
    @Element(name = "TRADEAMOUNTTOTAL",required = false)
    private String tradeAmountTotal;
    @Element(name = "TOTALAMOUNTMONTH",required = false)
    private String totalAmountMonth;

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getShopNo() {
        return this.shopNo;
    }

    public final void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public final String getTargetNum() {
        return this.targetNum;
    }

    public final void setTargetNum(String targetNum) {
        this.targetNum = targetNum;
    }

    public final String getTargetStatus() {
        return this.targetStatus;
    }

    public final void setTargetStatus(String targetStatus) {
        this.targetStatus = targetStatus;
    }

    public final String getAssessTime() {
        return this.assessTime;
    }

    public final void setAssessTime(String assessTime) {
        this.assessTime = assessTime;
    }

    public final String getTradeAmountTotal() {
        return this.tradeAmountTotal;
    }

    public final void setTradeAmountTotal(String tradeAmountTotal) {
        this.tradeAmountTotal = tradeAmountTotal;
    }

    public final String getTotalAmountMonth() {
        return this.totalAmountMonth;
    }

    public final void setTotalAmountMonth(String totalAmountMonth) {
        this.totalAmountMonth = totalAmountMonth;
    }
}
