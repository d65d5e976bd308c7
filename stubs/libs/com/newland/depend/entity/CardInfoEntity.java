package com.newland.depend.entity;

/** Stand-in for the Newland ME3x SDK (not served): a card read's data (0 swipe, 1 contact IC, 2 contactless). */
public class CardInfoEntity {
    private int cardType;
    private String cardno;
    private String track1;
    private String track2;
    private String track3;
    private String experiyDate;
    private String serialNum;
    private String ic55Data;
    private String ic59Data;
    private String deviceType;
    private String tusn;
    private String ksn;
    private String encryptedSN;
    private String encryptPin;

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getTrack1() {
        return track1;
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

    public String getExperiyDate() {
        return experiyDate;
    }

    public void setExperiyDate(String experiyDate) {
        this.experiyDate = experiyDate;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getIc55Data() {
        return ic55Data;
    }

    public void setIc55Data(String ic55Data) {
        this.ic55Data = ic55Data;
    }

    public String getIc59Data() {
        return ic59Data;
    }

    public void setIc59Data(String ic59Data) {
        this.ic59Data = ic59Data;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTusn() {
        return tusn;
    }

    public void setTusn(String tusn) {
        this.tusn = tusn;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getEncryptedSN() {
        return encryptedSN;
    }

    public void setEncryptedSN(String encryptedSN) {
        this.encryptedSN = encryptedSN;
    }

    public String getEncryptPin() {
        return encryptPin;
    }

    public void setEncryptPin(String encryptPin) {
        this.encryptPin = encryptPin;
    }
}
