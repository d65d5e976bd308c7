/*
 * Maps the list of fees one red packet paid: TOTAL comes from the root, and each DETAIL entry
 * inside DETAILLIST becomes a ShopCouponDetail holding the trade type, date, amount and coupon
 * amounts as strings.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The fees one red packet paid (appMerchantCoupon/detailList), one ShopCouponDetail per trade.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class DeductionDetailListResponse extends ApiResult {

    /**
     * A missing TOTAL leaves 0.
     */
    @Element(name = "TOTAL", required = false)
    private int total;

    /**
     * Starts as an empty list, so when DETAILLIST is absent getList returns that empty list rather
     * than null; entry names the item element explicitly as DETAIL.
     */
    @ElementList(name = "DETAILLIST", entry = "DETAIL", required = false)
    private List<ShopCouponDetail> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<ShopCouponDetail> getList() {
        return list;
    }

    /** One trade: its type, date and amount, and what the red packet paid of its fees. */
    @Root(name = "DETAIL", strict = false)
    public static class ShopCouponDetail {
        @Element(name = "TRADETYPE", required = false)
        private String tradeType;
        @Element(name = "TRADEDATE", required = false)
        private String tradeDate;
        /**
         * TXNAMT, USECOUPONAMT and SINGLECOUPONAMT are kept as raw strings, so no rounding or unit
         * conversion happens here.
         */
        @Element(name = "TXNAMT", required = false)
        private String txnAmt;
        @Element(name = "USECOUPONAMT", required = false)
        private String useCouponAmt;
        @Element(name = "SINGLECOUPONAMT", required = false)
        private String singleCouponAmt;

        public String getTradeType() {
            return tradeType;
        }

        public String getTradeDate() {
            return tradeDate;
        }

        public String getTxnAmt() {
            return txnAmt;
        }

        public String getUseCouponAmt() {
            return useCouponAmt;
        }

        public String getSingleCouponAmt() {
            return singleCouponAmt;
        }
    }
}
