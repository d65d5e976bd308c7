package com.dorvovan.common;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0x0000, no reflection) of the frames between the
 * app and the reader.
 */
public class CRC16 {

    /**
     * @param start first byte to include
     * @param end   index after the last byte to include
     * @return the CRC, high byte first
     */
    public static byte[] Crc16CCITT(byte[] data, int start, int end) {
        int crc = 0x0000;
        for (int i = start; i < end; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
