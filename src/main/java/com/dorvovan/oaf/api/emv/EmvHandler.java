package com.dorvovan.oaf.api.emv;

public interface EmvHandler {

    /** Runs the card's EMV (PBOC) flow up to the online request; the card data comes to the listener. */
    void startEmvProcess(EmvAttributeEntity emvAttributeEntity, OnEmvProcessListener listener);

    /** Gives the card the issuer's answer (second authorisation, scripts). */
    void onICCardWriteback(EmvOnlineEntity emvOnlineEntity, OnCardWritebackListener listener);
}
