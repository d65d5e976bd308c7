package com.newland.mtype.module.common.pin;

import com.newland.mtype.Device;

import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

import standin.ReaderCrypto;
import standin.StandInCard;

/**
 * Stand-in for the Newland ME3x SDK (not served): the reader's PIN pad and key store. A main key comes encrypted under the transport key
 * at the KEK index (clear when the reader holds none there), a working key under the main key (clear when the
 * reader holds no main key); each is checked against its check value before it is kept. The PIN typed is
 * StandInCard's, as an X9.8 block under the PIN key; the MAC is the ECB MAC under the MAC key.
 */
public class PinInput {
    private final Device device;

    public PinInput(Device device) {
        this.device = device;
    }

    public LoadPKResultCode LoadPublicKey(LoadPKType type, int index, String exponentBits, byte[] modulus, byte[] exponent, byte[] keyIndex, byte[] mac) {
        device.putPublicKey(index, new BigInteger(1, modulus), new BigInteger(1, exponent));
        return LoadPKResultCode.SUCCESS;
    }

    public void loadMainKeyAndVerify(KekUsingType kekType, int index, byte[] key, byte[] checkValue, int kekIndex) {
        byte[] kek = device.transportKey(kekIndex);
        byte[] clear = kek == null ? key : ReaderCrypto.des3(kek, key, false);
        if (!ReaderCrypto.checks(clear, checkValue)) throw new IllegalStateException("main key check value mismatch");
        device.putMainKey(index, clear);
    }

    public void loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int index, byte[] key, byte[] checkValue) {
        byte[] mk = device.mainKey(mainKeyIndex);
        byte[] clear = mk == null ? key : ReaderCrypto.des3(mk, key, false);
        if (!ReaderCrypto.checks(clear, checkValue)) throw new IllegalStateException(type + " key check value mismatch");
        device.putWorkingKey(type, index, clear);
    }

    public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType accountInputType, String pan, int maxLen,
                                               byte[] padding, boolean isEnterEnabled, String msg, int timeout, TimeUnit unit) {
        device.show(msg);
        try {
            String pin = StandInCard.pin();
            if (pin.length() > maxLen) throw new IllegalArgumentException("PIN longer than " + maxLen);
            return new PinInputEvent(ReaderCrypto.pinBlock(device.workingKey(WorkingKeyType.PININPUT, key.getIndex()), pin, pan), null);
        } catch (Exception e) {
            return new PinInputEvent(null, e);
        }
    }

    public byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data) {
        return ReaderCrypto.ecbMac(device.workingKey(WorkingKeyType.MAC, key.getIndex()), data);
    }
}
