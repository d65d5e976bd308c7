package com.dorvovan.oaf.api.emv;

/** The trade, as the EMV transaction type (tag 9C) gives it. */
public enum TradeTypeEnum {
    CONSUME(0x00),
    CHECK_BALANCE(0x31);

    private final int code;

    TradeTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
