/*
 * Builds one command frame from a command code and a payload of 0 to 1024 bytes. The frame is an
 * 8-byte header, then the payload, then a one-byte XOR checksum. It is assembled in a scratch
 * buffer of 1050 bytes and cut down to 9 + payload length bytes.
 */
package com.syrevan.mpos.impl.utils;

public class CommandUtils {

    public static byte[] getCmd(int cmd, byte[] data) throws IllegalArgumentException {
        if (data != null && data.length > 1024) {
            throw new IllegalArgumentException("more than max length!");
        }
        int index = 0;
        byte[] temp = new byte[1024 + 20 + 6];
        // The payload goes in at offset 8 first, and the header is then written in front of it.
        // The data argument must not be null: a null array gets past the length check and reaches
        // System.arraycopy, which throws NullPointerException.
        System.arraycopy(data, 0, temp, 8, data.length);
        // Payload length plus 5. At the 1024-byte limit this is 1029, which is written as 0x04
        // 0x05.
        int pLen = data.length + 5;
        temp[index++] = 'M';
        temp[index++] = (byte) (pLen >> 8);
        temp[index++] = (byte) pLen;
        temp[index++] = 0x21;
        // Only the low 16 bits of cmd are sent, high byte first.
        temp[index++] = (byte) (cmd >> 8);
        temp[index++] = (byte) cmd;
        // Both branches produce 0x00 0x00 for an empty payload.
        if (data.length == 0) {
            temp[index++] = (byte) 0;
            temp[index++] = (byte) 0;
        } else {
            temp[index++] = (byte) (data.length >> 8);
            temp[index++] = (byte) (data.length);
        }

        // index now equals 8 + data.length, which is the checksum slot. That slot is still zero in
        // the new array, so the loop leaves the plain XOR of all earlier bytes in it.
        index += data.length;
        // XOR checksum of header and payload, appended as the last byte
        for (int i = 0; i < index; i++) {
            temp[index] ^= temp[i];
        }
        // Example: cmd 0x0102 with payload {0x05} gives 4D 00 06 21 01 02 00 01 05 6D, which is
        // ten bytes.
        byte[] result = new byte[index + 1];
        System.arraycopy(temp, 0, result, 0, index + 1);
        return result;
    }

}
