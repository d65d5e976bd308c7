package com.teltalor.het.api;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0) over a whole buffer, as firmware files are
 * checked before download.
 */
public class CRC16 {

    public short getCrc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }
}
