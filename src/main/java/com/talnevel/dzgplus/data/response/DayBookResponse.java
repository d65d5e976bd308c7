/*
 * Maps an XML reply whose root is EPOSPROTOCOL onto a total and a list of wallet entries, using
 * the Simple XML annotations on the fields. The parser fills the fields directly, and the getters
 * and setters only pass them through. No value is parsed, summed or checked, so amounts and dates
 * stay as the text the reply held.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip any element that has no matching field, so extra elements in
 * the reply do not fail the read.
 */
@Root(name = "EPOSPROTOCOL",strict = false)
public final class DayBookResponse extends ApiResult {
    /**
     * Read from a SHOPWALLETLIST wrapper whose children are matched to ShopWalletItem by its
     * SHOPWALLET root name. When the wrapper is absent the field stays null, not an empty list, so
     * callers must check for null.
     */
    @ElementList(name = "SHOPWALLETLIST",required = false)
    private List<ShopWalletItem> list;
    /**
     * Kept as the reply's text and never checked against the sum of the entries' AMOUNT values.
     */
    @Element(name = "TOTAL",required = false)
    private String total;

    public final List<ShopWalletItem> getList() {
        return this.list;
    }

    public final void setList(List<ShopWalletItem> list) {
        this.list = list;
    }

    public final String getTotal() {
        return this.total;
    }

    public final void setTotal(String total) {
        this.total = total;
    }

    @Root(name = "SHOPWALLET",strict = false)
    public static final class ShopWalletItem {
        @Element(name = "AMOUNT",required = false)
        private String amount;
        @Element(name = "BILLTYPE",required = false)
        private String billtype;
        @Element(name = "DATE",required = false)
        private String date;
        /**
         * This is the only field here with a default: when DIRECTION is missing, the getter
         * returns an empty string instead of null.
         */
        @Element(name = "DIRECTION",required = false)
        private String direction = "";
        @Element(name = "ID",required = false)
        private String id;
        @Element(name = "PAYSTATUS",required = false)
        private String payStatus;

        public final String getId() {
            return this.id;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final String getBilltype() {
            return this.billtype;
        }

        public final void setBilltype(String billtype) {
            this.billtype = billtype;
        }

        public final String getDirection() {
            return this.direction;
        }

        public final void setDirection(String direction) {
            this.direction = direction;
        }

        public final String getAmount() {
            return this.amount;
        }

        public final void setAmount(String amount) {
            this.amount = amount;
        }

        public final String getDate() {
            return this.date;
        }

        public final void setDate(String date) {
            this.date = date;
        }

        public final String getPayStatus() {
            return this.payStatus;
        }

        public final void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
        }
    }
}
