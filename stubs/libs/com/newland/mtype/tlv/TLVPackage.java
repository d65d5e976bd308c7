package com.newland.mtype.tlv;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.ChipData;

/** Stand-in for the Newland ME3x SDK (not served): a BER-TLV list (tags as ints, e.g. 0x9F26). */
public class TLVPackage {
    private final Map<Integer, byte[]> values = new LinkedHashMap<>();

    public void append(int tag, byte[] value) {
        values.put(tag, value);
    }

    public byte[] getValue(int tag) {
        return values.get(tag);
    }

    public Map<Integer, byte[]> values() {
        return values;
    }

    public byte[] pack() {
        return ChipData.pack(values);
    }

    public void unpack(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int tag = data[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                int b;
                do {
                    b = data[i++] & 0xFF;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            int len = data[i++] & 0xFF;
            if ((len & 0x80) != 0) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) len = (len << 8) | (data[i++] & 0xFF);
            }
            byte[] v = new byte[len];
            System.arraycopy(data, i, v, 0, len);
            i += len;
            values.put(tag, v);
        }
    }
}
