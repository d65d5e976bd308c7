/*
 * Static helpers for hashing a string to hex, filling byte arrays with random bytes, and loading
 * the public key of a certificate bundled in the app's assets. The hash is formatted by
 * HexStringToByte.bytesToHexString. The certificate key is parsed once and then cached in a static
 * field for the rest of the process.
 */
package com.talnevel.baselib.utils.crypt;

import android.content.Context;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

/**
 * Description: MD5、随机字节，以及读取 assets 中服务端证书（uen.crt）的公钥
 */
public class CryptUtils {

    /**
     * Stays null until getUenCer first succeeds. Because it is only read and written inside that
     * synchronized method, every caller sees the same cached key.
     */
    private static PublicKey uenCer;

    public static String encryptToMD5(String info) {
        try {
            // The text is encoded as UTF-8 before hashing, so one string gives the same digest
            // everywhere: 16 bytes, which print as 32 uppercase hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.getBytes("UTF-8"));
            return HexStringToByte.bytesToHexString(digest);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * Synchronized so that concurrent first calls cannot both parse the asset. If opening or
     * parsing throws, the field stays null and the next call tries again.
     */
    public static synchronized PublicKey getUenCer(Context context) throws Exception {
        if (uenCer == null) {
            try (InputStream in = context.getAssets().open("uen.crt")) {
                uenCer = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
            }
        }
        return uenCer;
    }
}
