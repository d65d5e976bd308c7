package com.talnevel.baselib.utils.crypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding). The byte forms take the raw key; the string forms take a text key
 * (the callers pass an MD5 hex string) and give or read Base64 text.
 */
public final class AES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AES() {
    }

    public static byte[] encrypt(String data, byte[] key) throws GeneralSecurityException {
        return doFinal(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    public static String encryptString(String data, String key) {
        try {
            byte[] encrypted = encrypt(data, keyBytes(key));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptString(String data, String key) {
        try {
            byte[] decrypted = decrypt(Base64.decode(data, Base64.NO_WRAP), keyBytes(key));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A text key shorter than 16 bytes is padded with zeros, a longer one cut to 32, 24 or 16 bytes. */
    private static byte[] keyBytes(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        int size = raw.length >= 32 ? 32 : raw.length >= 24 ? 24 : 16;
        byte[] out = new byte[size];
        System.arraycopy(raw, 0, out, 0, Math.min(raw.length, size));
        return out;
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
