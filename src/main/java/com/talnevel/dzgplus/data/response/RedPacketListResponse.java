/*
 * Reads the red packet list: an int TOTAL and the SHOPCOUPONINFO entries inside SHOPCOUPONLIST,
 * each mapped by ShopCouponInfo. The list is created empty, so a reply without SHOPCOUPONLIST
 * yields an empty list, not null, and a missing TOTAL leaves 0. Every amount, time and status in
 * an entry stays a string.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's red packets (appMerchantCoupon/list), one ShopCouponInfo each.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class RedPacketListResponse extends ApiResult {

    /**
     * Read independently of the list, so nothing here makes it equal the number of entries
     * actually returned.
     */
    @Element(name = "TOTAL", required = false)
    private int total;

    @ElementList(name = "SHOPCOUPONLIST", entry = "SHOPCOUPONINFO", required = false)
    private List<ShopCouponInfo> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<ShopCouponInfo> getList() {
        return list;
    }

    /** A red packet: its amount, the trade amount it asks for, and how far the shop has got. */
    @Root(name = "SHOPCOUPONINFO", strict = false)
    public static class ShopCouponInfo {
        @Element(name = "SHOPCOUPID", required = false)
        private String shopcoupId;
        @Element(name = "COUPONTYPE", required = false)
        private String couponType;
        /**
         * COUPONAMT, CHECKAMT, TOTALAMOUNT, USEDAMT and RESTAMT are all plain strings, so callers
         * must parse each one before comparing or summing them.
         */
        @Element(name = "COUPONAMT", required = false)
        private String couponAmt;
        @Element(name = "CHECKAMT", required = false)
        private String checkAmt;
        /**
         * ENDTIME and EXPIRETIME are separate elements, both kept as text with no date parsing.
         */
        @Element(name = "ENDTIME", required = false)
        private String endTime;
        @Element(name = "EXPIRETIME", required = false)
        private String expireTime;
        @Element(name = "TOTALAMOUNT", required = false)
        private String totalAmount;
        /**
         * REACHTYPE and REACHSTATUS are kept as the server's codes; their values are not
         * interpreted here.
         */
        @Element(name = "REACHTYPE", required = false)
        private String reachType;
        @Element(name = "REACHSTATUS", required = false)
        private String reachStatus;
        @Element(name = "USEDAMT", required = false)
        private String usedAmt;
        @Element(name = "RESTAMT", required = false)
        private String restAmt;

        public String getShopcoupId() {
            return shopcoupId;
        }

        public String getCouponType() {
            return couponType;
        }

        public String getCouponAmt() {
            return couponAmt;
        }

        public String getCheckAmt() {
            return checkAmt;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public String getReachType() {
            return reachType;
        }

        public String getReachStatus() {
            return reachStatus;
        }

        public String getUsedAmt() {
            return usedAmt;
        }

        public String getRestAmt() {
            return restAmt;
        }
    }
}
