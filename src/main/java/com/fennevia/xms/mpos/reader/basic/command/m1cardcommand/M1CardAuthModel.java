/*
 * Holds the three inputs that M1CardAuth.toBytes reads: which key type to use, the key text and
 * the sector number.
 */
package com.fennevia.xms.mpos.reader.basic.command.m1cardcommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;

public class M1CardAuthModel {

    private BasicReaderListeners.CryptType cyptType;
    /**
     * Copied into DF34 as given, without any conversion.
     */
    private String cardCrypt;
    /**
     * Sent as at least two lowercase hex digits, so 255 becomes "ff".
     */
    private int sectorNo;

    public BasicReaderListeners.CryptType getCyptType() {
        return cyptType;
    }

    public void setCyptType(BasicReaderListeners.CryptType cyptType) {
        this.cyptType = cyptType;
    }

    public String getCardCrypt() {
        return cardCrypt;
    }

    public void setCardCrypt(String cardCrypt) {
        this.cardCrypt = cardCrypt;
    }

    public int getSectorNo() {
        return sectorNo;
    }

    public void setSectorNo(int sectorNo) {
        this.sectorNo = sectorNo;
    }
}
