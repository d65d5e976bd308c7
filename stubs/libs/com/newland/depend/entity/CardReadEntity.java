package com.newland.depend.entity;

/** Stand-in for the Newland ME3x SDK (not served): the parameters of a card read (amount in fen, trade type 1 = balance). */
public class CardReadEntity {
    private boolean supportFallback;
    private int timeout;
    private int tradeType;
    private String amount;

    public boolean isSupportFallback() {
        return supportFallback;
    }

    public void setSupportFallback(boolean supportFallback) {
        this.supportFallback = supportFallback;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
