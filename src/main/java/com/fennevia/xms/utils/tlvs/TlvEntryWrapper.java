/*
 * Decodes one TLV entry starting at a given position of a buffer, using a TlvParser to read the
 * tag, the length bytes and their value, and can re-encode it with DerTlvCoder length bytes.
 */
package com.fennevia.xms.utils.tlvs;

public class TlvEntryWrapper {
    private byte[] mTag;
    private byte[] mValue;
    private int mTotalLength;

    public TlvEntryWrapper(byte[] data, int position, TlvParser coder) throws IllegalArgumentException {
        int offset = position;
        this.mTag = coder.getTagBytes(data, position);
        offset = position + this.mTag.length;
        byte[] lengthBytes = coder.getLengthBytes(data, offset);
        offset += lengthBytes.length;
        this.mValue = new byte[coder.getLengthValue(lengthBytes)];
        // Throws if the declared length runs past the end of data.
        System.arraycopy(data, offset, this.mValue, 0, this.mValue.length);
        // Adding this to position gives the offset of the next entry.
        this.mTotalLength = this.mTag.length + lengthBytes.length + this.mValue.length;
    }

    public byte[] getTag() {
        return this.mTag;
    }

    public int getTotalLength() {
        return this.mTotalLength;
    }

    public byte[] getValue() {
        return this.mValue;
    }

    public byte[] encode() {
        // Sized from the parsed header, so it assumes encodeLength produces as many length bytes
        // as were read.
        byte[] encodedObject = new byte[this.mTotalLength];
        System.arraycopy(this.mTag, 0, encodedObject, 0, this.mTag.length);
        byte[] lengthBytes = DerTlvCoder.encodeLength(this.mValue.length);
        System.arraycopy(lengthBytes, 0, encodedObject, this.mTag.length, lengthBytes.length);
        System.arraycopy(this.mValue, 0, encodedObject, this.mTag.length + lengthBytes.length, this.mValue.length);
        return encodedObject;
    }
}
