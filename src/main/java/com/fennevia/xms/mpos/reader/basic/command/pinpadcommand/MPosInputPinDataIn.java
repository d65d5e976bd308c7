/*
 * A null boxed field, or a length of 0, is left out. XmsMposReader fills pan and amount with the
 * bytes of their digit strings, for example the twelve bytes of "000000000100", and sets the
 * lengths to 4 and 12.
 */
package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

/**
 * Input for InputPin. Fields left null (or lengths left 0) are not sent.
 */
public class MPosInputPinDataIn {
    /**
     * No setter in this class assigns formatPANBlock or random, so both stay null and are not
     * sent.
     */
    private byte[] formatPANBlock;
    private byte[] amount;
    private byte[] random;
    private Byte pinKeyIndex;
    /**
     * A Byte holds only -128 to 127, so the caller casts its int seconds down to fit.
     */
    private Byte timeout;
    private byte[] pan;
    /**
     * Primitive ints start at 0, which here means unset.
     */
    private int minPinLen;
    private int maxPinLen;

    public byte[] getFormatPANBlock() {
        return formatPANBlock;
    }

    public byte[] getAmount() {
        return amount;
    }

    public void setAmount(byte[] amount) {
        this.amount = amount;
    }

    public byte[] getRandom() {
        return random;
    }

    public Byte getPinKeyIndex() {
        return pinKeyIndex;
    }

    public void setPinKeyIndex(Byte pinKeyIndex) {
        this.pinKeyIndex = pinKeyIndex;
    }

    public Byte getTimeout() {
        return timeout;
    }

    public void setTimeout(Byte timeout) {
        this.timeout = timeout;
    }

    public byte[] getPan() {
        return pan;
    }

    public void setPan(byte[] pan) {
        this.pan = pan;
    }

    public int getMinPinLen() {
        return minPinLen;
    }

    public void setMinPinLen(int minPinLen) {
        this.minPinLen = minPinLen;
    }

    public int getMaxPinLen() {
        return maxPinLen;
    }

    public void setMaxPinLen(int maxPinLen) {
        this.maxPinLen = maxPinLen;
    }
}
