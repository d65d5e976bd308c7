package com.dorvovan.oaf.api.pinpad;

public class CalculationMacEntity {

    /** The MAC as ASCII hex characters. */
    private final byte[] macData;

    public CalculationMacEntity(byte[] macData) {
        this.macData = macData;
    }

    public byte[] getMacData() {
        return macData;
    }
}
