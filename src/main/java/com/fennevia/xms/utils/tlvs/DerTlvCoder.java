package com.fennevia.xms.utils.tlvs;

/**
 * DER length coding for TlvEntryWrapper.encode.
 */
public class DerTlvCoder {

    /**
     * Short form below 128, else 0x81..0x84 followed by the length's bytes.
     */
    public static byte[] encodeLength(int lengthValue) {
        return MisposBerTLV.encodeLength(lengthValue);
    }
}
