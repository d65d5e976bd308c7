package com.dorvovan.oaf.api.emv;

public interface OnCardWritebackListener {

    void onEmvICCardWriteback(ICCardWriteResultEntity icCardWriteResultEntity);
}
