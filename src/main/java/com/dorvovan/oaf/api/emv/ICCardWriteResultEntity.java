package com.dorvovan.oaf.api.emv;

public class ICCardWriteResultEntity {

    /** TLV: DF75 the second authorisation's result (01 approved), DF31 the issuer script results. */
    private final byte[] icWritebackData;

    public ICCardWriteResultEntity(byte[] icWritebackData) {
        this.icWritebackData = icWritebackData;
    }

    public byte[] getIcWritebackData() {
        return icWritebackData;
    }
}
