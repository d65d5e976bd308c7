package com.syrevan.mpos.impl.utils;

/**
 * Byte and hex-string conversions used by the frames and modules.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * "9010" gives {0x90, 0x10}; null or an empty string gives an empty array.
     */
    public static byte[] hexStr2Byte(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.trim();
        byte[] res = new byte[hex.length() / 2];
        for (int i = 0; i < res.length; i++) {
            res[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return res;
    }

    /**
     * Upper-case hex, two characters a byte; null gives "".
     */
    public static String byteArrayToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * BCD bytes as their digits: {0x12, 0x34} gives "1234".
     */
    public static String bcd_2_Str(byte[] bcd) {
        return byteArrayToHexString(bcd);
    }

    /** One byte as two hex characters. */
    public static String byteToHex(byte b) {
        return byteArrayToHexString(new byte[]{b});
    }

    /**
     * XOR of every byte of the array.
     */
    public static byte getXor(byte[] data) {
        byte x = 0;
        for (byte b : data) {
            x ^= b;
        }
        return x;
    }

    /**
     * Four bytes, high byte first.
     */
    public static byte[] intToByte(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Reverses the byte order of an int, so intToByte then writes it low byte first.
     */
    public static int intChange(int value) {
        return Integer.reverseBytes(value);
    }
}
