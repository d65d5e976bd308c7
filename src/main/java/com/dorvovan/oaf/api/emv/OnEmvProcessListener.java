package com.dorvovan.oaf.api.emv;

import java.util.List;

public interface OnEmvProcessListener {

    void onSelApp(List<String> appNames, boolean isFirstSelect);

    void onConfirmCardNo(String cardNo);

    void onCardHolderInputPin(boolean isOnlinePin, int leftTimes);

    void onCertVerify(String certName, String certInfo);

    void onEmvProcessResult(ICCardEntity icCardEntity);
}
