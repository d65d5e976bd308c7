/*
 * Carries the inputs of CalculateMac. Each field defaults to null, and CalculateMac sends only the
 * non-null ones.
 */
package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

public class MPocCalculateMacDataIn {

    public Byte getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(Byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    /**
     * CalculateMac.toBytes reads the other four fields but not this one.
     */
    private Byte manufacturerCode;

    public byte[] getFormatMacBlock() {
        return formatMacBlock;
    }

    public void setFormatMacBlock(byte[] formatMacBlock) {
        this.formatMacBlock = formatMacBlock;
    }

    public byte[] getMacDataIn() {
        return macDataIn;
    }

    public void setMacDataIn(byte[] macDataIn) {
        this.macDataIn = macDataIn;
    }

    public byte[] getRandom() {
        return random;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public Byte getMacKeyIndex() {
        return macKeyIndex;
    }

    public void setMacKeyIndex(Byte macKeyIndex) {
        this.macKeyIndex = macKeyIndex;
    }

    /**
     * Each array is converted with StringUtil.byte2HexStr: formatMacBlock goes into FF19,
     * macDataIn into FF10 and random into FF40.
     */
    private byte[] formatMacBlock;
    private byte[] macDataIn;
    private byte[] random;
    /**
     * Sent as FF43 in lowercase hex, so index 5 is sent as "05".
     */
    private Byte macKeyIndex;

}
