// Stand-in for the MF mpos SDK's Misc: hex text to bytes and back.
package com.mf.mpos.util;

public class Misc {

    /** len hex characters of s as bytes; an odd count is padded with '0' on the right (type 0) or left (other). */
    public static byte[] asc2hex(String s, int len, int type) {
        String t = s.substring(0, len);
        if (t.length() % 2 != 0) {
            t = type == 0 ? t + "0" : "0" + t;
        }
        byte[] b = new byte[t.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(t.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Upper-case hex of b. */
    public static String hex2asc(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
