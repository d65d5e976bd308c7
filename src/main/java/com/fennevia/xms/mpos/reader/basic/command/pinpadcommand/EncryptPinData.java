/*
 * Carries the three optional inputs of EncryptPin, and a null field is left out of the request.
 * The fields are public, so they can be set directly as well as through the setters.
 */
package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

public class EncryptPinData {
    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public Byte getPinKeyIndex() {
        return pinKeyIndex;
    }

    public void setPinKeyIndex(Byte pinKeyIndex) {
        this.pinKeyIndex = pinKeyIndex;
    }

    public String pinData;
    public Byte pinKeyIndex;
    public String cardNO;
}
