package com.talnevel.baselib.utils.crypt;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key (PKCS#1 padding): wraps the request's AES key, unwraps the response's.
 */
public final class RSA {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RSA() {
    }

    public static byte[] encryptByPublicKey(byte[] data, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static byte[] decryptByPublicKey(byte[] data, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
