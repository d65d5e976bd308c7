package com.dorvovan.common;

import java.nio.charset.StandardCharsets;

public class ByteUtils {

    public static String asciiByteArray2String(byte[] data) {
        return new String(data, StandardCharsets.US_ASCII);
    }

    /** Two bytes, high byte first, as an unsigned number. */
    public static int byte2int(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** Upper-case hex, two characters a byte. */
    public static String byteArray2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexString2ByteArray(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** The number's last four decimal digits as two BCD bytes: 65 gives {0x00, 0x65}. */
    public static byte[] int2BCDByteArray(int value) {
        return hexString2ByteArray(String.format("%04d", value % 10000));
    }

    public static byte[] short2ByteArrayHigh(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * The value (hex) of the first element with this tag in a BER-TLV list given as hex, or "" when
     * the list has none. Elements are walked at the top level only.
     */
    public static String decodingTLV(String hex, String tag) {
        byte[] data = hexString2ByteArray(hex);
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while ((data[i++] & 0x80) != 0) ;
            }
            String name = hex.substring(2 * tagStart, 2 * i);
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                while (count-- > 0) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            if (name.equalsIgnoreCase(tag)) {
                return hex.substring(2 * i, 2 * (i + length));
            }
            i += length;
        }
        return "";
    }
}
