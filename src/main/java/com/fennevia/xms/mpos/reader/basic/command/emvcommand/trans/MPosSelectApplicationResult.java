/*
 * Holds the outcome of application selection together with seven card-related strings read
 * alongside it. It is a plain container with no validation. Every field starts null and stays null
 * until its setter is called, so readers must handle missing values.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

public class MPosSelectApplicationResult {
    /**
     * This is null, not one of the enum constants, until setResult is called, so a switch on it
     * must guard against null.
     */
    private SelectApplication result = null;
    private String pan;
    private String track2;
    private String expireDate;
    private String panSerial;
    private String cardHolderName;
    private String tracke2Cipher;
    private String randomCode;

    public SelectApplication getResult() {
        return result;
    }

    public void setResult(SelectApplication result) {
        this.result = result;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getPanSerial() {
        return panSerial;
    }

    public void setPanSerial(String panSerial) {
        this.panSerial = panSerial;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getTracke2Cipher() {
        return tracke2Cipher;
    }

    public void setTracke2Cipher(String tracke2Cipher) {
        this.tracke2Cipher = tracke2Cipher;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    /**
     * Four possible selection outcomes. Nothing here maps reader codes to them, so the code that
     * fills this object picks the constant.
     */
    public enum SelectApplication {
        SELECT_COMPLETE,
        SELECT_MANUAL,
        IC_CARD_FALLBACK,
        IC_CARD_DATA_ERROR
    }

}
