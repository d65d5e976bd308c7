/*
 * AES in ECB mode with PKCS5 padding over raw bytes, plus string wrappers that take a text key and
 * pass ciphertext as hex through HexStringToByte.
 */
package com.talnevel.baselib.utils.crypt;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: AES/ECB/PKCS5Padding 加解密，密文为十六进制字符串
 */
public class AES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(String data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Plaintext is encoded as UTF-8, and decryptString decodes as UTF-8, so text round-trips
        // unchanged.
        return cipher.doFinal(data.getBytes("UTF-8"));
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static String encryptString(String data, String key) throws Exception {
        return HexStringToByte.bytesToHexString(encrypt(data, keyBytes(key)));
    }

    public static String decryptString(String data, String key) throws Exception {
        // trim removes surrounding whitespace, such as a trailing newline, before the hex
        // conversion.
        return new String(decrypt(HexStringToByte.hexStringToByte(data.trim()), keyBytes(key)), "UTF-8");
    }

    /**
     * 32位十六进制的密钥（如 MD5 值）直接转为16字节，其它字符串取其 MD5
     */
    private static byte[] keyBytes(String key) throws Exception {
        // A 32-hex-digit key, in either case, becomes 16 bytes directly. Any other text, such as
        // "abc", is replaced by its 16-byte MD5 digest, so both paths give AES-128.
        if (key.matches("[0-9a-fA-F]{32}")) {
            return HexStringToByte.hexStringToByte(key);
        }
        return MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
    }
}
