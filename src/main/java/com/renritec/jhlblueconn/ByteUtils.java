package com.renritec.jhlblueconn;

/**
 * Byte helpers for the socket exchange.
 */
public class ByteUtils {

    /** Upper-case hex, two characters a byte. */
    public static String getHexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** length bytes of src from begin. */
    public static byte[] subArray(byte[] src, int begin, int length) {
        byte[] res = new byte[length];
        System.arraycopy(src, begin, res, 0, length);
        return res;
    }
}
