/*
 * A boxed tradeType or onlineFlag that is null is left out, which a primitive 0 could not express.
 * XmsMposReader fills the amount as the fen total padded to twelve digits, so 100 fen becomes
 * "000000000100", and the date and time from yyMMdd and HHmmss.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

/**
 * Input for StartQpbocTrade. Fields left null are not sent. Amounts, date and time are the hex
 * digits of their EMV tags (9F02 "000000000100", 9A "YYMMDD", 9F21 "HHMMSS").
 */
public class MPosQPBOCStartTradeParameter {
    /**
     * No setter in this class assigns userData, otherAmount or pan, so they stay null and, under
     * the class rule, are not sent.
     */
    private byte[] userData;
    private Byte tradeType;
    private String tradeAmount;
    private String otherAmount;
    private String date;
    private String time;
    private String pan;
    /**
     * XmsMposReader sets this to 1 for every contactless read.
     */
    private Byte onlineFlag;

    public byte[] getUserData() {
        return userData;
    }

    public Byte getTradeType() {
        return tradeType;
    }

    public void setTradeType(Byte tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(String tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPan() {
        return pan;
    }

    public Byte getOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(Byte onlineFlag) {
        this.onlineFlag = onlineFlag;
    }
}
