/*
 * Write-back result: a success flag plus the write-back bytes, set once by the constructor and
 * delivered through OnCardWritebackListener.
 */
package com.syrevan.mpos.module;

public class ICCardWriteResultEntity {
    private boolean isWriteSuccess;
    private byte[] wirteBackData;

    /**
     * The flag and the array are stored independently; no check ties a false flag to null or empty
     * data.
     */
    public ICCardWriteResultEntity(boolean isWriteSuccess, byte[] wirteBackData) {
        this.isWriteSuccess = isWriteSuccess;
        this.wirteBackData = wirteBackData;
    }

    public boolean isWriteSuccess() {
        return isWriteSuccess;
    }

    public byte[] getWirteBackData() {
        return wirteBackData;
    }
}
