/*
 * EMV transaction settings: key index, amount, transaction flow and type, card type, a
 * force-online flag, senNO and a password flag. The constructor sets all eight fields, and each
 * one has a getter and a setter for later changes.
 */
package com.syrevan.mpos.module;

import com.syrevan.mpos.utils.Event;

public class EmvAttributeEntity {
    private Event.EmvCardTypeEnum cardTypeEnum;
    private int keyIndex;
    private String amount;
    private Event.EmvTransFlowEnum transFlow;
    private Event.EmvTransTypeEnum transType;
    private boolean isForceOnline;
    private String senNO;
    /**
     * The true initializer is never observable, because the only constructor always overwrites it
     * with hasPwd.
     */
    private boolean hasPassword = true;

    /**
     * The parameter order differs from the field order, and cardType comes fifth. The enum
     * parameters have distinct types, so the compiler catches swaps among them. isForceOnline and
     * hasPwd are both boolean and could be swapped without any error.
     */
    public EmvAttributeEntity(int keyIndex,String amount, Event.EmvTransFlowEnum transFlow, Event.EmvTransTypeEnum transType, Event.EmvCardTypeEnum cardType, boolean isForceOnline, String senNO, boolean hasPwd) {
        this.cardTypeEnum = cardType;
        this.keyIndex = keyIndex;
        this.amount = amount;
        this.transFlow = transFlow;
        this.transType = transType;
        this.isForceOnline = isForceOnline;
        this.senNO = senNO;
        this.hasPassword = hasPwd;
    }

    public Event.EmvCardTypeEnum getCardTypeEnum() {
        return cardTypeEnum;
    }

    public void setCardTypeEnum(Event.EmvCardTypeEnum cardTypeEnum) {
        this.cardTypeEnum = cardTypeEnum;
    }

    /**
     * The amount is kept as a String, and no format or range check is made here.
     */
    public String getAmount() {
        return amount;
    }

    public Event.EmvTransFlowEnum getTransFlow() {
        return transFlow;
    }

    public Event.EmvTransTypeEnum getTransType() {
        return transType;
    }

    public boolean isForceOnline() {
        return isForceOnline;
    }

    public String getSenNO() {
        return senNO;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTransFlow(Event.EmvTransFlowEnum transFlow) {
        this.transFlow = transFlow;
    }

    public void setTransType(Event.EmvTransTypeEnum transType) {
        this.transType = transType;
    }

    public void setForceOnline(boolean isForceOnline) {
        this.isForceOnline = isForceOnline;
    }

    public void setSenNO(String senNO) {
        this.senNO = senNO;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }
}
