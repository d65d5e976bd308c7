/*
 * Holds one trade's type code, amount and order number as strings, fixed at construction because
 * there are no setters. Being Serializable, it can be passed through an Intent extra or a Bundle.
 */
package com.talnevel.poslib.data;

import java.io.Serializable;

/**
 * 交易订单：交易类型码、金额、订单号
 */
public class PosOrder implements Serializable {
    private String tranCode;
    private String amount;
    private String tradeNo;

    public PosOrder(String tranCode, String amount, String tradeNo) {
        this.tranCode = tranCode;
        this.amount = amount;
        this.tradeNo = tradeNo;
    }

    public String getTranCode() {
        return tranCode;
    }

    public String getAmount() {
        return amount;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
