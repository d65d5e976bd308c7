package com.talnevel.dzgplus.data.response;

import com.talnevel.baselib.net.model.ApiResult;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public class CashbackDeductShopCouponResponse extends ApiResult {

    /** 1 when the shop's cashback may pay a trade's fee. */
    @Element(name = "CASHBACK_DEDUCT_STATUS", required = false)
    private String cashbackDeductStatus;

    /** What may be deducted, in yuan. */
    @Element(name = "DEDUCTAMOUNT", required = false)
    private String deductAmount;

    public String getCashbackDeductStatus() {
        return cashbackDeductStatus;
    }

    public String getDeductAmount() {
        return deductAmount;
    }
}
