/*
 * Maps an EPOSPROTOCOL XML reply onto six text fields and a list of award detail entries through
 * Simple XML annotations. Every element is optional and none has a default, so each getter returns
 * null for a missing element. The class only carries values and does no parsing of amounts or
 * times.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The root is non-strict, so reply elements with no matching field are ignored rather than failing
 * the read.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public final class EventRewardResponse extends ApiResult {
    @Element(name = "DEPOSITAMOUNT",required = false)
    private String depositAmount;
    @Element(name = "DEPOSITTRADETIME",required = false)
    private String depositTradeTime;
    /**
     * The total and the month counts stay as text and must be converted before any arithmetic.
     */
    @Element(name = "TRADEAMOUNTTOTAL",required = false)
    private String tradeAmountTotal;
    @Element(name = "TOTALMONTH",required = false)
    private String totalMonth;
    @Element(name = "CURRENTMONTH",required = false)
    private String currentMonth;
    @Element(name = "STATUS",required = false)
    private String status;
    /**
     * AWARD_DETAILS is a wrapper element whose children become AwardListResponse objects. The
     * getter returns the parsed list itself, so changes made to it are visible through this
     * response.
     */
    @ElementList(name = "AWARD_DETAILS",required = false)
    private List<AwardListResponse> awardList;

    public final String getDepositAmount() {
        return depositAmount;
    }

    public final void setDepositAmount(String depositAmount) {
        this.depositAmount = depositAmount;
    }

    public final String getDepositTradeTime() {
        return depositTradeTime;
    }

    public final void setDepositTradeTime(String depositTradeTime) {
        this.depositTradeTime = depositTradeTime;
    }

    public final String getTotalMonth() {
        return totalMonth;
    }

    public final void setTotalMonth(String totalMonth) {
        this.totalMonth = totalMonth;
    }

    public final String getTradeAmountTotal() {
        return tradeAmountTotal;
    }

    public final void setTradeAmountTotal(String tradeAmountTotal) {
        this.tradeAmountTotal = tradeAmountTotal;
    }

    public final String getCurrentMonth() {
        return currentMonth;
    }

    public final void setCurrentMonth(String currentMonth) {
        this.currentMonth = currentMonth;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final List<AwardListResponse> getAwardList() {
        return awardList;
    }

    public final void setAwardList(List<AwardListResponse> awardList) {
        this.awardList = awardList;
    }

}
