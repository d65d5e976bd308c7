package com.talnevel.baselib.utils.crypt;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Digest, random and certificate helpers.
 */
public final class CryptUtils {

    /** The server's certificate, in the app's assets. */
    private static final String CER_ASSET = "uen.cer";

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptUtils() {
    }

    /** MD5 of the UTF-8 text, as 32 upper-case hex digits. */
    public static String encryptToMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexStringToByte.bytesToHexString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** The public key of the server certificate that the app carries in its assets. */
    public static PublicKey getUenCer(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(CER_ASSET)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
        } catch (CertificateException e) {
            throw new IOException(e);
        }
    }
}
