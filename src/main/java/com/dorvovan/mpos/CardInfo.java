/*
 * Holds the card data of one trade, one field at a time. Each field stays null or 0 until its
 * setter runs, so readers must allow for fields that are not filled in yet.
 */
package com.dorvovan.mpos;

/**
 * The card of the trade running in DeviceEngine: what the reader returned for it.
 */
public class CardInfo {

    /**
     * cardType can be set here but has no getter in this class.
     */
    private int cardType;
    private String cardNumber;
    private String track1;
    private String track2;
    private String track3;
    /**
     * The lengths are stored apart from the track strings, and nothing here checks that they match
     * them.
     */
    private int track1Length;
    private int track2Length;
    private int track3Length;
    private String pinblock;
    /**
     * The array is stored and returned as given, not copied, so later changes by the caller show
     * through.
     */
    private byte[] ic55Data;
    private String expiryDate;
    private String cardSeriNo;
    /**
     * This class offers a getter for cardHolderName but no setter, so the field stays null unless
     * set elsewhere.
     */
    private String cardHolderName;

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setTrack1Length(int track1Length) {
        this.track1Length = track1Length;
    }

    public void setTrack2Length(int track2Length) {
        this.track2Length = track2Length;
    }

    public void setTrack3Length(int track3Length) {
        this.track3Length = track3Length;
    }

    public String getPinblock() {
        return pinblock;
    }

    public void setPinblock(String pinblock) {
        this.pinblock = pinblock;
    }

    public byte[] getIc55Data() {
        return ic55Data;
    }

    public void setIc55Data(byte[] ic55Data) {
        this.ic55Data = ic55Data;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCardSeriNo() {
        return cardSeriNo;
    }

    public void setCardSeriNo(String cardSeriNo) {
        this.cardSeriNo = cardSeriNo;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }
}
