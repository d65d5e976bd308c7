/*
 * Maps one page of the trade list. TOTAL and TRADEAMOUNT sit at the root and describe the query,
 * while each TRADE entry under TRADES becomes a DealHistoryItem. The serializer fills the
 * annotated fields directly, the setters serve code that edits results afterwards, and the loose
 * root skips unknown elements.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Trade list page: count, sum, and one TRADE entry each.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class DealHistoryResponse extends ApiResult {

    /**
     * A primitive int, so a missing TOTAL reads as 0, the same as an empty result; text that is
     * not an integer makes parsing fail.
     */
    @Element(name = "TOTAL", required = false)
    private int total;
    /**
     * The root-level sum, distinct from the per-trade TRADEAMOUNT inside each item even though the
     * element name is the same.
     */
    @Element(name = "TRADEAMOUNT", required = false)
    private String tradeAmount;
    /**
     * Null when TRADES is absent; its size is the count on this page, while total is a separate
     * figure from the server.
     */
    @ElementList(name = "TRADES", required = false)
    private List<DealHistoryItem> list;

    public int getTotal() {
        return total;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(String tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public List<DealHistoryItem> getList() {
        return list;
    }

    @Root(name = "TRADE", strict = false)
    public static class DealHistoryItem {

        @Element(name = "TRADENO", required = false)
        private String tradeNo;
        @Element(name = "TRADETYPE", required = false)
        private String tradeType;
        @Element(name = "TRADEDATE", required = false)
        private String tradeDate;
        @Element(name = "TRADEAMOUNT", required = false)
        private String tradeAmount;
        /**
         * A boxed Integer, so a missing status is null rather than 0; unboxing it without a null
         * check would throw.
         */
        @Element(name = "TRADESTATUS", required = false)
        private Integer tradeStatus;
        /**
         * Optional text, null when a trade has no DEDUCTREMARK element.
         */
        @Element(name = "DEDUCTREMARK", required = false)
        private String deductRemark;

        public String getTradeNo() {
            return tradeNo;
        }

        public void setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
        }

        public String getTradeType() {
            return tradeType;
        }

        public void setTradeType(String tradeType) {
            this.tradeType = tradeType;
        }

        public String getTradeDate() {
            return tradeDate;
        }

        public void setTradeDate(String tradeDate) {
            this.tradeDate = tradeDate;
        }

        public String getTradeAmount() {
            return tradeAmount;
        }

        public void setTradeAmount(String tradeAmount) {
            this.tradeAmount = tradeAmount;
        }

        public Integer getTradeStatus() {
            return tradeStatus;
        }

        public void setTradeStatus(Integer tradeStatus) {
            this.tradeStatus = tradeStatus;
        }

        public String getDeductRemark() {
            return deductRemark;
        }

        public void setDeductRemark(String deductRemark) {
            this.deductRemark = deductRemark;
        }
    }
}
