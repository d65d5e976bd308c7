package com.newland.mtype.module.common.security;

import com.newland.mtype.Device;

import java.math.BigInteger;
import java.security.SecureRandom;

import standin.ReaderCrypto;

/**
 * Stand-in for the Newland ME3x SDK (not served): the reader's security module. generateAsymmetricData makes a random transport key of
 * len bytes, keeps it at kekIndex and returns it encrypted (raw RSA) with the public key loaded at pkIndex,
 * with its check value.
 */
public class SecurityModule {
    private final Device device;

    public SecurityModule(Device device) {
        this.device = device;
    }

    public AuthenticationResult generateAsymmetricData(int pkIndex, int len, int kekIndex) {
        BigInteger[] pk = device.publicKey(pkIndex);
        if (pk == null) throw new IllegalStateException("no public key at index " + pkIndex);
        byte[] key = new byte[len];
        new SecureRandom().nextBytes(key);
        device.putTransportKey(kekIndex, key);
        byte[] c = new BigInteger(1, key).modPow(pk[1], pk[0]).toByteArray();
        int size = (pk[0].bitLength() + 7) / 8;
        byte[] out = new byte[size];
        int n = Math.min(c.length, size);
        System.arraycopy(c, c.length - n, out, size - n, n);
        return new AuthenticationResult(AuthenticationResult.ResultCode.SUCCESS, out, ReaderCrypto.kcv(key));
    }
}
