/*
 * Runs one-shot Triple DES encryption and decryption through DESedeEncryption, first stretching an
 * 8-, 16- or 24-byte master key to the 24 bytes DESede needs. Each call builds its own cipher
 * object, so calls share no state, and any failure is logged and turned into a null result.
 */
package com.fennevia.xms.utils.encryption;

import android.util.Log;

/**
 * des 加密 解密
 *
 */
public class DESUtil {

    private static final String DEBUG_TAG = "DESUtil";

    /**
     * 3des加密
     *
     * @param clearData 待加密数据
     * @param masterKey 主密钥
     * @return 加密后的数据，失败时为null
     */
    public static byte[] TriDESEncrypt(byte[] clearData, byte[] masterKey) {
        // A null key from formatDESedeKey makes the DESedeEncryption constructor throw inside the
        // try, so the call returns null; a null masterKey throws here, before the try.
        byte[] encryptionKey = formatDESedeKey(masterKey);

        byte[] encryptedData = null;
        try {
            DESedeEncryption mDESedeEncryptor = new DESedeEncryption(encryptionKey);
            // The cipher uses ECB with no padding, so clearData whose length is not a multiple of
            // 8 makes encrypt return null.
            encryptedData = mDESedeEncryptor.encrypt(clearData);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.toString());
        }
        return encryptedData;
    }

    /**
     * 3des解密
     *
     * @param encryptedData 待解密数据
     * @param masterKey     主密钥
     * @return 解密后的数据，失败时为null
     */
    public static byte[] TriDESDecrypt(byte[] encryptedData, byte[] masterKey) {
        byte[] encryptionKey = formatDESedeKey(masterKey);

        byte[] decryptedData = null;
        try {
            DESedeEncryption mDESedeEncryptor = new DESedeEncryption(encryptionKey);
            decryptedData = mDESedeEncryptor.decrypt(encryptedData);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.toString());
        }
        return decryptedData;
    }

    /**
     * 将底层返回的主密钥格式化成长度为24byte的key
     *
     * @param masterKey 主密钥
     * @return 24字节的key，长度不是8的倍数时为null
     */
    public static byte[] formatDESedeKey(byte[] masterKey) {
        byte[] realKey = new byte[24];

        if (masterKey.length % 8 != 0) {
            realKey = null;
        } else {
            // 8 bytes K become K|K|K and 16 bytes K1K2 become K1|K2|K1; longer multiples of 8 keep
            // only their first 24 bytes, while an empty key passes the check above and makes the
            // 24-byte copy throw.
            if (8 == masterKey.length) {
                System.arraycopy(masterKey, 0, realKey, 0, 8);
                System.arraycopy(masterKey, 0, realKey, 8, 8);
                System.arraycopy(masterKey, 0, realKey, 16, 8);
            } else if (16 == masterKey.length) {
                System.arraycopy(masterKey, 0, realKey, 0, 16);
                System.arraycopy(masterKey, 0, realKey, 16, 8);
            } else {
                System.arraycopy(masterKey, 0, realKey, 0, 24);
            }
        }
        return realKey;
    }
}
