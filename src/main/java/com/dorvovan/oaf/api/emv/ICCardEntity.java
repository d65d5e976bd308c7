package com.dorvovan.oaf.api.emv;

/**
 * The card data at the end of the reader's EMV flow.
 */
public class ICCardEntity {

    /** 0: go online with the card data, 1: the flow failed. */
    private final int terminalDealResult;
    private final String cardNumber;
    /** Field 55, hex. */
    private final String icData;
    /** Track 2 equivalent data, encrypted with the track key. */
    private final String track2;
    /** The PIN block (hex), all F when the card holder gave none. */
    private final String pinString;
    /** YYMM */
    private final String expiryDate;
    /** Card sequence number. */
    private final String serials;

    public ICCardEntity(int terminalDealResult, String cardNumber, String icData, String track2, String pinString,
                        String expiryDate, String serials) {
        this.terminalDealResult = terminalDealResult;
        this.cardNumber = cardNumber;
        this.icData = icData;
        this.track2 = track2;
        this.pinString = pinString;
        this.expiryDate = expiryDate;
        this.serials = serials;
    }

    public int getTerminalDealResult() {
        return terminalDealResult;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getIcData() {
        return icData;
    }

    public String getTrack2() {
        return track2;
    }

    public String getPinString() {
        return pinString;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getSerials() {
        return serials;
    }
}
