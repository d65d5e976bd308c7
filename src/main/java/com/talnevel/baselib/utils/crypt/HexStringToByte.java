/*
 * Converts between hex text and byte arrays, two characters per byte. Output uses uppercase
 * digits; input is read in either case.
 */
package com.talnevel.baselib.utils.crypt;

/**
 * Description: 十六进制字符串与字节数组互转
 */
public class HexStringToByte {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static byte[] hexStringToByte(String hex) {
        // An odd trailing character is dropped, so "A1B" gives one byte, 0xA1. Any non-hex pair
        // makes parseInt throw NumberFormatException.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // parseInt yields 0 to 255, and the cast wraps values above 127. For example, "FF"
            // becomes 255, which is stored as -1.
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift sign-extends negative bytes, so both nibbles are masked. For -1 (0xFF),
            // both indexes are 15, giving "FF".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
