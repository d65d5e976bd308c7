package com.dorvovan.oaf.api.pinpad;

import java.util.List;

public interface PinPad {

    /** Loads the working keys (each checked against its check value) under the master key at keyIndex. */
    void loadWorkingKey(int keyIndex, List<WorkingKeyEntity> keys, OnPinPadListener listener);

    void calculateMAC(int keyIndex, MacTypeEnum macType, byte[] data, OnCalculatMACListener listener);

    /** The field 59 terminal data; the factor is the random factor the reader encrypts into it. */
    void getDeviceTwentyOneInfo(String factor, OnGetDeviceKSNListener listener);

    /** The card holder types the PIN on the reader; the PIN block comes to the listener. */
    void inputPin(PinPadEntity pinPadEntity, int keyIndex, String cardNumber, OnInputPinListener listener);
}
