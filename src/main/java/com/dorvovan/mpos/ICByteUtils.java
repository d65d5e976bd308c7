package com.dorvovan.mpos;

public class ICByteUtils {

    /** BCD (or any bytes) as the digits they hold, two characters a byte. */
    public static String bcd2AscStr(byte[] bcd) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bcd) {
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString().toUpperCase();
    }
}
