package com.fennevia.xms.utils.tlvs;

import com.fennevia.xms.utils.ByteUtil;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Splits a reply's data field into its TLV entries, keyed by the tag in upper-case hex ("FF0E").
 */
public class BerTlvParser {

    private final TlvParser coder = new TlvParser();

    /**
     * A tag met twice keeps its last value. Bytes that do not make a whole entry end the parse.
     */
    public Dictionary<String, TlvEntryWrapper> parseArrayToDictionary(byte[] data) {
        Dictionary<String, TlvEntryWrapper> entries = new Hashtable<String, TlvEntryWrapper>();
        if (data == null) {
            return entries;
        }
        int position = 0;
        while (position < data.length) {
            TlvEntryWrapper entry;
            try {
                entry = new TlvEntryWrapper(data, position, coder);
            } catch (RuntimeException e) {
                break;
            }
            entries.put(ByteUtil.byteArrayToHexString(entry.getTag()), entry);
            position += entry.getTotalLength();
        }
        return entries;
    }
}
