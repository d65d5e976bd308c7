/*
 * Simple XML binding for an AWARD_DETAILS element that carries cashback activity totals and a date
 * range, added to whatever ApiResult itself holds. Because strict is false, elements with no
 * mapped field are skipped instead of failing the parse. Because required is false, any missing
 * element leaves its field null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 逻辑描述:  消费返现,返回码,返回信息
 */
@Root(name = "AWARD_DETAILS" , strict = false)
public final class AwardListResponse extends ApiResult {

    /**
     * Counts, status and amounts all arrive as text. Any numeric parsing is up to callers, which
     * must handle null and non-numeric strings.
     */
    @Element(name = "TARGETNUM" , required = false) //"活动累计交易笔数"
    private String targetNum;

    @Element(name = "TARGETSTATUS" , required = false) //活动状态
    private String targetStatus;

    @Element(name = "TOTALAMOUNTMONTH" , required = false) // 累计返现金额
    private String totalAmountMonth;

    @Element(name = "TRADEAMOUNTTOTAL" , required = false) // 累计还款金额
    private String tradeAmountTotal;

    /**
     * The start and end dates are kept as raw strings. This class enforces no format and does not
     * check that start comes before end.
     */
    @Element(name = "STARTDATE" , required = false)
    private String startDate;

    @Element(name = "ENDDATE" , required = false)
    private String endDate;

    /**
     * The getters return the stored strings as they are. The setters let code overwrite parsed
     * values.
     */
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

    public final String getTotalAmountMonth() {
        return this.totalAmountMonth;
    }

    public final void setTotalAmountMonth(String totalAmountMonth) {
        this.totalAmountMonth = totalAmountMonth;
    }

    public final String getTradeAmountTotal() {
        return this.tradeAmountTotal;
    }

    public final void setTradeAmountTotal(String tradeAmountTotal) {
        this.tradeAmountTotal = tradeAmountTotal;
    }

    public final String getStartDate() {
        return startDate;
    }

    public final void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public final String getEndDate() {
        return endDate;
    }

    public final void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
