/*
 * Holds the card data EmvProcess decodes after an 0xa0 result. It contains the verification
 * method, the card number, optional track 2 in text and hex form, the name, the four-character
 * expiry and the serial.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

public class MPosEMVProcessResult {
    private String pan;
    /**
     * Neither credential field is set by EmvProcess; they stay null unless a caller sets them.
     */
    private String credentialType;
    private String credentialNo;
    private String track2;
    /**
     * The first four characters of the decoded 5F24 value.
     */
    private String expireData;
    /**
     * "000" when the reply had no 5F34.
     */
    private String panSerial;
    private String cardHolderName;
    private String randomCode;
    /**
     * Hex string of the same tag 57 bytes that track2 holds as GBK text.
     */
    private String tracke2Cipher;

    public CardHolderAuthentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(CardHolderAuthentication authentication) {
        this.authentication = authentication;
    }

    private CardHolderAuthentication authentication;

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getCredentialType() {
        return credentialType;
    }

    public void setCredentialType(String credentialType) {
        this.credentialType = credentialType;
    }

    public String getCredentialNo() {
        return credentialNo;
    }

    public void setCredentialNo(String credentialNo) {
        this.credentialNo = credentialNo;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getExpireData() {
        return expireData;
    }

    public void setExpireData(String expireData) {
        this.expireData = expireData;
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

    public String getRandomCode() {
        return randomCode;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public String getTracke2Cipher() {
        return tracke2Cipher;
    }

    public void setTracke2Cipher(String tracke2Cipher) {
        this.tracke2Cipher = tracke2Cipher;
    }

    /**
     * value() gives 0 to 3 in declaration order; EmvProcess maps reader codes 0, 1, 2 and 5 onto
     * these constants by direct comparison, and it never calls value().
     */
    public enum CardHolderAuthentication{
        WITHOUT_ONLINE_PIN((byte)0),
        ONLINE_PIN_AUTH((byte)1),
        OFFLINE_PIN_AUTH((byte)2),
        CREDENTIAL_AUTH((byte)3);//凭证验证
        private byte value;

        CardHolderAuthentication(byte value){
            this.value = value;
        }

        public byte value(){
            return this.value;
        }
    }
}
