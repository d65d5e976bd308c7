package standin;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in, not a device: the EMV data (field 55) that a chip or contactless read of StandInCard's card gives
 * the stand-in card readers. The card's cryptogram (9F26) stands in as the first 8 bytes of a SHA-256 over the
 * card number and the other data: the stand-in card has no issuer key.
 */
public final class ChipData {

    private ChipData() {
    }

    /** The tags of one read, in order; amountFen 0 makes it a balance enquiry (9C 31). */
    public static Map<Integer, byte[]> read(long amountFen, int transactionCounter) {
        String serial = StandInCard.serial();
        String sn8 = serial.length() > 8 ? serial.substring(serial.length() - 8) : serial;
        Map<Integer, byte[]> d = new LinkedHashMap<>();
        d.put(0x9F02, ReaderCrypto.hex(String.format("%012d", amountFen)));
        d.put(0x9F03, new byte[6]);
        d.put(0x5F2A, ReaderCrypto.hex("0156"));
        d.put(0x9F1A, ReaderCrypto.hex("0156"));
        d.put(0x009A, ReaderCrypto.hex(new SimpleDateFormat("yyMMdd").format(new Date())));
        d.put(0x009C, new byte[]{amountFen == 0 ? (byte) 0x31 : 0x00});
        d.put(0x0095, new byte[5]);
        d.put(0x9F37, ReaderCrypto.hex(ReaderCrypto.randomHex(4)));
        d.put(0x9F36, ReaderCrypto.hex(String.format("%04X", transactionCounter & 0xFFFF)));
        d.put(0x0082, ReaderCrypto.hex("7C00"));
        d.put(0x0084, ReaderCrypto.hex("A000000333010101"));
        d.put(0x9F09, ReaderCrypto.hex("0030"));
        d.put(0x9F10, ReaderCrypto.hex("07010103A00000010A010000000000"));
        d.put(0x9F27, new byte[]{(byte) 0x80});
        d.put(0x9F33, ReaderCrypto.hex("E0E1C8"));
        d.put(0x9F34, ReaderCrypto.hex("3F0000"));
        d.put(0x9F35, new byte[]{0x22});
        d.put(0x9F1E, sn8.getBytes());
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(StandInCard.pan().getBytes());
            md.update(pack(d));
            byte[] ac = new byte[8];
            System.arraycopy(md.digest(), 0, ac, 0, 8);
            d.put(0x9F26, ac);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return d;
    }

    /** BER-TLV of the tags (one- to three-byte tags, short or long lengths). */
    public static byte[] pack(Map<Integer, byte[]> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : tags.entrySet()) {
            int tag = e.getKey();
            if (tag > 0xFFFF) out.write(tag >> 16);
            if (tag > 0xFF) out.write(tag >> 8);
            out.write(tag);
            int len = e.getValue().length;
            if (len > 0xFF) {
                out.write(0x82);
                out.write(len >> 8);
            } else if (len > 0x7F) {
                out.write(0x81);
            }
            out.write(len);
            out.write(e.getValue(), 0, len);
        }
        return out.toByteArray();
    }

    /** Parses BER-TLV into tag -> value (hex tags such as "9F26" -> hex values). */
    public static Map<String, String> unpack(byte[] data) {
        Map<String, String> out = new LinkedHashMap<>();
        int i = 0;
        while (i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while ((data[i++] & 0x80) != 0) ;
            }
            byte[] t = new byte[i - start];
            System.arraycopy(data, start, t, 0, t.length);
            int len = data[i++] & 0xFF;
            if ((len & 0x80) != 0) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) len = (len << 8) | (data[i++] & 0xFF);
            }
            byte[] v = new byte[len];
            System.arraycopy(data, i, v, 0, len);
            i += len;
            out.put(ReaderCrypto.hex(t), ReaderCrypto.hex(v));
        }
        return out;
    }
}
