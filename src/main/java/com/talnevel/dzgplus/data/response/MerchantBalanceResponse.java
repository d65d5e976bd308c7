/*
 * Reads the merchant's BALANCE and AVAILABLEBALANCE from an EPOSPROTOCOL reply, keeping both as
 * strings that callers parse themselves.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class MerchantBalanceResponse extends ApiResult {
    /** The merchant's balance and what of it may be drawn (yuan). */
    @Element(name = "BALANCE", required = false)
    private String balance;
    /**
     * Null when AVAILABLEBALANCE is missing, so check it before parsing it as a number.
     */
    @Element(name = "AVAILABLEBALANCE", required = false)
    private String availableBalance;

    public String getBalance() {
        return balance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }
}
