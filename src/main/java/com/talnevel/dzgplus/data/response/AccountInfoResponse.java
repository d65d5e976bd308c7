/*
 * Wallet balance reply parsed by Simple XML from EPOSPROTOCOL, adding total, available and frozen
 * amounts to what ApiResult declares. Unknown elements are skipped, and an absent field stays
 * null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Wallet balance.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class AccountInfoResponse extends ApiResult {

    /**
     * All three amounts are strings as sent. Callers must parse them and handle null before
     * comparing or summing.
     */
    @Element(name = "TOTALAMOUNT", required = false)
    private String totalAmount;
    @Element(name = "AVAILABLEAMOUNT", required = false)
    private String availableAmount;
    @Element(name = "FREEZEAMOUNT", required = false)
    private String freezeAmount;

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(String availableAmount) {
        this.availableAmount = availableAmount;
    }

    public String getFreezeAmount() {
        return freezeAmount;
    }

    public void setFreezeAmount(String freezeAmount) {
        this.freezeAmount = freezeAmount;
    }
}
