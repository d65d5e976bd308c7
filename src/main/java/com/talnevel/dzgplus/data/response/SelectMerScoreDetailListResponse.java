/*
 * Reads score detail records from the SHOPCOUPONDETAILS list. Each SHOPCOUPONDETAIL entry holds a
 * date, a score and an account type, all as strings.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.List;

import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class SelectMerScoreDetailListResponse extends ApiResult {

    /**
     * There is no initializer, so getList returns null when SHOPCOUPONDETAILS is absent.
     */
    @ElementList(name = "SHOPCOUPONDETAILS", required = false)
    private List<ShopCouponDetail> list;

    public List<ShopCouponDetail> getList() {
        return list;
    }

    @Root(name = "SHOPCOUPONDETAIL", strict = false)
    public static class ShopCouponDetail {
        @Element(name = "SCOREDATE", required = false)
        private String scoreDate;
        /**
         * The score stays text, so parse it before any arithmetic; ACCOUNTTYPE is likewise passed
         * on uninterpreted.
         */
        @Element(name = "SCORE", required = false)
        private String score;
        @Element(name = "ACCOUNTTYPE", required = false)
        private String accountType;

        public String getScoreDate() {
            return scoreDate;
        }

        public String getScore() {
            return score;
        }

        public String getAccountType() {
            return accountType;
        }
    }
}
