/*
 * Withdrawal preview reply parsed by Simple XML from EPOSPROTOCOL, adding amount, fee and arrival
 * amount to what ApiResult declares. Unknown elements are ignored, and a missing field stays null.
 */
package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Withdrawal preview: amount, fee and what arrives.
 */
@Root(name = "EPOSPROTOCOL", strict = false)
public class AccountInfoPreResponse extends ApiResult {

    /**
     * The amounts stay strings exactly as sent. Any arithmetic needs an explicit parse, which
     * throws on an absent or non-numeric value.
     */
    @Element(name = "AMOUNT", required = false)
    private String amount;
    @Element(name = "FEE", required = false)
    private String fee;
    @Element(name = "ARRIVALAMOUNT", required = false)
    private String arrivalAmount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getArrivalAmount() {
        return arrivalAmount;
    }

    public void setArrivalAmount(String arrivalAmount) {
        this.arrivalAmount = arrivalAmount;
    }
}
