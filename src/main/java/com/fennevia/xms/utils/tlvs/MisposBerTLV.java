/*
 * Holds one BER tag-length-value element and serialises it, alone or as a list, into tag bytes,
 * then length bytes, then value bytes. Length bytes are either supplied by the caller or built by
 * encodeLength, which follows the BER definite-length form. The arrays passed in are stored by
 * reference and the getters return those same arrays.
 */
package com.fennevia.xms.utils.tlvs;

import com.fennevia.xms.utils.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class MisposBerTLV {
    private byte[] tag;
    private byte[] valueBytes;
    private byte[] rawEncodedLengthBytes;
    private int length;

    /**
     * Only length is checked against the value; rawEncodedLengthBytes is stored as given and
     * written out unchanged by toBERTLVByteArray.
     */
    public MisposBerTLV(byte[] tag, int length, byte[] rawEncodedLengthBytes, byte[] valueBytes) {
        if (length != valueBytes.length) {
            throw new IllegalArgumentException("length != bytes.length");
        } else {
            this.tag = tag;
            this.rawEncodedLengthBytes = rawEncodedLengthBytes;
            this.valueBytes = valueBytes;
            this.length = length;
        }
    }

    public MisposBerTLV(byte[] tag, byte[] valueBytes) {
        this.tag = tag;
        this.rawEncodedLengthBytes = encodeLength(valueBytes.length);
        this.valueBytes = valueBytes;
        this.length = valueBytes.length;
    }

    /**
     * Values up to 127 take one byte; larger ones take a header byte -127 to -124 (0x81 to 0x84)
     * giving how many length bytes follow, plus that many bytes from intToByteArray, so 200 gives
     * two bytes and 70000 gives four. Negative values throw.
     */
    public static byte[] encodeLength(int lengthValue) throws IllegalArgumentException {
        if (lengthValue < 0) {
            throw new IllegalArgumentException(ErrorStrings.paramInvalidValue("lengthValue"));
        } else {
            byte[] lengthBytes = null;
            byte[] intBytes = ByteUtil.intToByteArray(lengthValue);
            if (lengthValue <= 127) {
                // Masking with 127 keeps the top bit clear so the single byte is never read as a
                // long-form header.
                lengthBytes = new byte[]{(byte) (intBytes[3] & 127)};
            } else if (lengthValue <= 255) {
                lengthBytes = new byte[]{-127, intBytes[3]};
            } else if (lengthValue <= '\uffff') {
                lengthBytes = new byte[]{-126, intBytes[2], intBytes[3]};
            } else if (lengthValue <= 16777215) {
                lengthBytes = new byte[]{-125, intBytes[1], intBytes[2], intBytes[3]};
            } else {
                lengthBytes = new byte[]{-124, intBytes[0], intBytes[1], intBytes[2], intBytes[3]};
            }

            return lengthBytes;
        }
    }

    public byte[] getTagBytes() {
        return this.tag;
    }

    public byte[] getRawEncodedLengthBytes() {
        return this.rawEncodedLengthBytes;
    }

    public byte[] getValueBytes() {
        return this.valueBytes;
    }

    public ByteArrayInputStream getValueStream() {
        return new ByteArrayInputStream(this.valueBytes);
    }

    public byte[] toBERTLVByteArray() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(this.tag.length + this.rawEncodedLengthBytes.length + this.valueBytes.length);
        byteStream.write(this.tag, 0, this.tag.length);
        byteStream.write(this.rawEncodedLengthBytes, 0, this.rawEncodedLengthBytes.length);
        byteStream.write(this.valueBytes, 0, this.valueBytes.length);
        return byteStream.toByteArray();
    }

    public byte[] getTag() {
        return this.tag;
    }

    public int getLength() {
        return this.length;
    }

    /**
     * The catch is needed because the inherited write(byte[]) declares IOException; an empty list
     * yields an empty array.
     */
    public static byte[] toBERTLVByteArray(List<MisposBerTLV> berTLVList) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        Iterator iterator = berTLVList.iterator();

        while (iterator.hasNext()) {
            MisposBerTLV aBerTLV = (MisposBerTLV) iterator.next();

            try {
                byteStream.write(aBerTLV.toBERTLVByteArray());
            } catch (IOException e) {
                return null;
            }
        }

        return byteStream.toByteArray();
    }
}
