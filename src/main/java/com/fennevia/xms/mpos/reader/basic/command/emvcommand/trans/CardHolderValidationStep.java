/*
 * Enumerates the outcomes of cardholder verification, each bound to one byte that EmvContinue
 * writes into tag FF6F as two hex digits.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

/**
 * Description  持卡人验证步骤
 */
public enum CardHolderValidationStep {
    VALID_CANCEL((byte)0), //验证取消
    COMPLETE((byte)1), //验证完成
    CREDENTIAL_INVAILD((byte)2); //证件无效
    private byte value;
    private CardHolderValidationStep(byte value){
        this.value = value;
    }

    public byte value() {
        return value;
    }
}
