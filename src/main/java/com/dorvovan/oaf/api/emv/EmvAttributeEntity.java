package com.dorvovan.oaf.api.emv;

/**
 * How the reader runs a card's EMV flow.
 */
public class EmvAttributeEntity {

    /** The amount in cents, 12 digits. */
    private String authAccount;
    private EmvTransFlowEnum emvProcess;
    private TradeTypeEnum tradeType;
    private boolean forceOnLine;
    private boolean needInputPin;
    /** Which of the card data the reader encrypts. */
    private int encryptIcData;
    private boolean isRf;
    private byte[] tek2Text;
    /** The trade's serial number. */
    private String senNO;
    /** Whether the card holder may confirm an empty PIN. */
    private boolean inputNullPinCode;
    private int minPinCodeLength;
    private int maxPinCodeLength;

    public String getAuthAccount() {
        return authAccount;
    }

    public void setAuthAccount(String authAccount) {
        this.authAccount = authAccount;
    }

    public EmvTransFlowEnum getEmvProcess() {
        return emvProcess;
    }

    public void setEmvProcess(EmvTransFlowEnum emvProcess) {
        this.emvProcess = emvProcess;
    }

    public TradeTypeEnum getTradeType() {
        return tradeType;
    }

    public void setTradeType(TradeTypeEnum tradeType) {
        this.tradeType = tradeType;
    }

    public boolean isForceOnLine() {
        return forceOnLine;
    }

    public void setForceOnLine(boolean forceOnLine) {
        this.forceOnLine = forceOnLine;
    }

    public boolean isNeedInputPin() {
        return needInputPin;
    }

    public void setNeedInputPin(boolean needInputPin) {
        this.needInputPin = needInputPin;
    }

    public int getEncryptIcData() {
        return encryptIcData;
    }

    public void setEncryptIcData(int encryptIcData) {
        this.encryptIcData = encryptIcData;
    }

    public boolean isRf() {
        return isRf;
    }

    public void setIsRf(boolean isRf) {
        this.isRf = isRf;
    }

    public byte[] getTEK2_TEXT() {
        return tek2Text;
    }

    public void setTEK2_TEXT(byte[] tek2Text) {
        this.tek2Text = tek2Text;
    }

    public String getSenNO() {
        return senNO;
    }

    public void setSenNO(String senNO) {
        this.senNO = senNO;
    }

    public boolean isInputNullPinCode() {
        return inputNullPinCode;
    }

    public void setInputNullPinCode(boolean inputNullPinCode) {
        this.inputNullPinCode = inputNullPinCode;
    }

    public int getMinPinCodeLength() {
        return minPinCodeLength;
    }

    public void setMinPinCodeLength(int minPinCodeLength) {
        this.minPinCodeLength = minPinCodeLength;
    }

    public int getMaxPinCodeLength() {
        return maxPinCodeLength;
    }

    public void setMaxPinCodeLength(int maxPinCodeLength) {
        this.maxPinCodeLength = maxPinCodeLength;
    }
}
