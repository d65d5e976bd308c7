/*
 * Carries the data read from one card back to the caller: the card number, PIN, encrypted track 2,
 * IC data, card sequence number and a card type code, plus an optional map of extra values. It is
 * a mutable holder. The shorter constructors leave the later fields null, and setters can fill
 * them afterwards.
 */
package com.talnevel.poslib.data;

import java.util.Map;

public class SwipeCardInfo {

    /**
     * 卡片类型 IC
     */
    public static final int TYPE_CARD_IC = 0;
    /**
     * 卡片类型 非IC,磁条卡
     */
    public static final int TYPE_CARD_NOT_IC = 1;
    /**
     * 卡片类型 NFC
     */
    public static final int TYPE_CARD_NFC = 2;
    /**
     * 卡片类型
     */
    private int cardType;
    /**
     * 卡号
     */
    private String cardNumber;

    /**
     * 密码
     */
    private String pin;

    /**
     * 二磁道信息,用二磁道秘钥加密后的
     */
    private String encTrack2;

    /**
     * 55域
     */
    private String icData;

    /**
     * 卡片的序列号
     */
    private String cardSeqNum;

    /**
     * 其它携带的数据
     */
    private Map<String, String> extraInfo;


    /**
     * Leaves cardType at 0, which equals TYPE_CARD_IC, and every reference field null.
     */
    public SwipeCardInfo() {
    }

    /**
     * Keeps the given map reference itself, so later changes to the caller's map show through
     * getExtraInfo.
     */
    public SwipeCardInfo(int cardType, String cardNumber, String pin, String encTrack2,
                         String icData, String cardSeqNum, Map<String, String> extraInfo) {
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.pin = pin;
        this.encTrack2 = encTrack2;
        this.icData = icData;
        this.cardSeqNum = cardSeqNum;
        this.extraInfo = extraInfo;
    }

    /**
     * Like the full constructor, but extraInfo stays null until setExtraInfo is called.
     */
    public SwipeCardInfo(int cardType, String cardNumber, String pin, String encTrack2,
                         String icData, String cardSeqNum) {
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.pin = pin;
        this.encTrack2 = encTrack2;
        this.icData = icData;
        this.cardSeqNum = cardSeqNum;
    }

    /**
     * icData, cardSeqNum and extraInfo stay null here; cardType is whatever the caller passes, for
     * example TYPE_CARD_NOT_IC, which is 1.
     */
    public SwipeCardInfo(int cardType, String cardNumber, String pin, String encTrack2) {
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.pin = pin;
        this.encTrack2 = encTrack2;
    }

    /**
     * Any int that was set is returned unchecked; the class's own codes are 0 for IC, 1 for non-IC
     * and 2 for NFC.
     */
    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getPin() {
        return pin;
    }

    public String getEncTrack2() {
        return encTrack2;
    }

    public String getIcData() {
        return icData;
    }

    public String getCardSeqNum() {
        return cardSeqNum;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setEncTrack2(String encTrack2) {
        this.encTrack2 = encTrack2;
    }

    public void setIcData(String icData) {
        this.icData = icData;
    }

    public void setCardSeqNum(String cardSeqNum) {
        this.cardSeqNum = cardSeqNum;
    }
}
