package com.fennevia.xms.utils.tlvs;

/**
 * Reads the tag and length fields of one BER-TLV entry.
 */
public class TlvParser {

    /**
     * The tag at position: one byte, or more when its low five bits are all set; each further
     * byte follows while its top bit is set (9F02, 5F24, FF8A...).
     */
    public byte[] getTagBytes(byte[] data, int position) {
        int end = position + 1;
        if ((data[position] & 0x1F) == 0x1F) {
            while ((data[end] & 0x80) == 0x80) {
                end++;
            }
            end++;
        }
        byte[] tag = new byte[end - position];
        System.arraycopy(data, position, tag, 0, tag.length);
        return tag;
    }

    /**
     * The length field at offset: one byte below 0x80, else 0x8n and n bytes more.
     */
    public byte[] getLengthBytes(byte[] data, int offset) {
        int count = 1;
        if ((data[offset] & 0x80) == 0x80) {
            count += data[offset] & 0x7F;
        }
        if (offset + count > data.length) {
            throw new IllegalArgumentException(ErrorStrings.paramInvalidValue("data"));
        }
        byte[] len = new byte[count];
        System.arraycopy(data, offset, len, 0, count);
        return len;
    }

    public int getLengthValue(byte[] lengthBytes) {
        if ((lengthBytes[0] & 0x80) == 0) {
            return lengthBytes[0];
        }
        int value = 0;
        for (int i = 1; i < lengthBytes.length; i++) {
            value = (value << 8) | (lengthBytes[i] & 0xFF);
        }
        return value;
    }
}
