/*
 * Mutable holder for one card number string, which is null until setCardNo is called.
 */
package com.syrevan.mpos.module;

public class ConfirmCardNoInfo {
    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
