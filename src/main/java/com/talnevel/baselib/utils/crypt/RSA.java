/*
 * RSA with PKCS#1 v1.5 padding in one doFinal call per direction. Each call gets a fresh Cipher,
 * so the methods share no state between threads.
 */
package com.talnevel.baselib.utils.crypt;

import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Description: RSA 公钥加密与公钥解密（服务端以私钥加密）
 */
public class RSA {

    /**
     * With this padding, one call can encrypt at most the key's byte length minus 11, for example
     * 245 bytes for a 2048-bit key. Longer input makes doFinal throw.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static byte[] decryptByPublicKey(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
