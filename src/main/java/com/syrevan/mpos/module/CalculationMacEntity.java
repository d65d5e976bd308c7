/*
 * Pairs a MAC length with MAC bytes that are set once by the constructor and have no setters.
 * Callers receive the caller's array reference itself, not a copy.
 */
package com.syrevan.mpos.module;

public class CalculationMacEntity {
    private int macLen;
    private byte[] macData;

    /**
     * macLen is stored as given and is not checked against macData.length.
     */
    public CalculationMacEntity(int macLen, byte[] macData) {
        this.macLen = macLen;
        this.macData = macData;
    }

    public int getMacLen() {
        return macLen;
    }

    public byte[] getMacData() {
        return macData;
    }
}
