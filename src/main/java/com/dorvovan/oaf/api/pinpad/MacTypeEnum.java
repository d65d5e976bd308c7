package com.dorvovan.oaf.api.pinpad;

public enum MacTypeEnum {
    /** The UnionPay "ECB" MAC of POS messages. */
    ECB
}
