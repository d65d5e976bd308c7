package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;

/** Stand-in for the Newland ME3x SDK (not served): hex/BCD helpers. */
public class ISOUtils {

    public static String hexString(byte[] b) {
        return hexString(b, 0, b.length);
    }

    public static String hexString(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + len; i++) sb.append(String.format("%02X", b[i] & 0xFF));
        return sb.toString();
    }

    public static String padleft(String s, int len, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < len; i++) sb.append(c);
        return sb.append(s).toString();
    }

    /** Each character as two hex digits of its code: "A2" -> "4132". */
    public static String stringToHexAscii(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(String.format("%02X", (int) c));
        return sb.toString();
    }

    /** Hex digits to bytes; an odd count gets a 0 on the left (padLeft) or on the right. */
    public static byte[] str2bcd(String s, boolean padLeft) {
        if (s.length() % 2 != 0) s = padLeft ? "0" + s : s + "0";
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static byte[] str2bcd(String s) {
        return str2bcd(s, true);
    }

    public static TLVPackage newTlvPackage() {
        return new TLVPackage();
    }
}
