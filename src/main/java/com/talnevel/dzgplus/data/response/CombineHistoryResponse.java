/*
 * Binds an EPOSPROTOCOL reply that lists records under LISTS, each read into a DealHistoryItem
 * from a LIST element, together with a TOTAL count and the in and out accounts. Amounts, dates and
 * statuses arrive as strings. Any list or field the reply leaves out stays null, except total,
 * which starts at 0.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class CombineHistoryResponse extends ApiResult {


    /**
     * Starts at 0, so a reply without TOTAL leaves a count of 0 rather than null; setTotal can
     * still store null. TOTAL is read on its own and is not worked out from the size of list.
     */
    @Element(name = "TOTAL" , required = false)
    private Integer total = 0; // 总条数

    public final Integer getTotal() {
        return this.total;
    }

    public final void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * The in and out accounts are plain strings, and no masking or formatting is applied here.
     */
    @Element(name = "INACCOUNT" , required = false)
    private String inAccount; // 转入账户

    @Element(name = "OUTACCOUNT" , required = false)
    private String outAccount; // 转出账户

    public final String getInAccount() {
        return this.inAccount;
    }

    public final void setInAccount(String inAccount) {
        this.inAccount = inAccount;
    }

    public final String getOutAccount() {
        return this.outAccount;
    }

    public final void setOutAccount(String outAccount) {
        this.outAccount = outAccount;
    }

    /**
     * One record read from a LIST element. AMOUNT, CREATEDATE and PAYSTATUS are not parsed, so
     * sorting or summing needs a conversion first, with null checks.
     */
    @Root(name = "LIST", strict = false)
    public static final class DealHistoryItem {
        @Element(name = "AMOUNT" , required = false)
        private String amount; // 金额

        public final String getAmount() {
            return this.amount;
        }

        public final void setAmount(String amount) {
            this.amount = amount;
        }

        @Element(name = "CREATEDATE" , required = false)
        private String createDate; // 创建时间

        public final String getCreateDate() {
            return this.createDate;
        }

        public final void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        /**
         * WITHDRAWNO is stored as text, and nothing here checks that it is unique across the list.
         */
        @Element(name = "WITHDRAWNO" , required = false)
        private String withdrawNo; // 交易流水

        public final String getWithdrawNo() {
            return this.withdrawNo;
        }

        public final void setWithdrawNo(String withdrawNo) {
            this.withdrawNo = withdrawNo;
        }

        @Element(name = "CARDNO" , required = false)
        private String cardNo; // 卡号

        public final String getCardNo() {
            return this.cardNo;
        }

        public final void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        @Element(name = "PAYSTATUS" , required = false)
        private String payStatus; // 结算状态

        public final String getPayStatus() {
            return this.payStatus;
        }

        public final void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
        }

        /**
         * TYPE is stored raw, and this class maps none of its values.
         */
        @Element(name = "TYPE" , required = false)
        private String type;

        public final String getType() {
            return this.type;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Null when the reply has no LISTS element, because required is false, so check it before
     * iterating.
     */
    @ElementList(name = "LISTS", required = false)
    private List<DealHistoryItem> list;  // 订单List

    /**
     * Returns the stored list itself, not a copy made here.
     */
    public final List<DealHistoryItem> getList() {
        return this.list;
    }

    public final void setList(List<DealHistoryItem> list) {
        this.list = list;
    }
}
