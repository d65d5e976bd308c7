package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in, not a device: the key work that the stand-in card readers do inside the reader, with the
 * JDK's DES/3DES (key of 8 bytes: DES; 16 bytes: 3DES K1K2K1; 24 bytes: 3DES).
 */
public final class ReaderCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private ReaderCrypto() {
    }

    public static byte[] encrypt(byte[] key, byte[] data) {
        return des(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) {
        return des(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] des(int mode, byte[] key, byte[] data) {
        try {
            Cipher c;
            if (key.length == 8) {
                c = Cipher.getInstance("DES/ECB/NoPadding");
                c.init(mode, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
                c = Cipher.getInstance("DESede/ECB/NoPadding");
                c.init(mode, new SecretKeySpec(k, "DESede"));
            }
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ANSI X9.8 (ISO 9564 format 0) PIN block encrypted with the PIN key: "0" + length + PIN padded
     * with F, XOR "0000" + the 12 rightmost PAN digits before the check digit.
     */
    public static byte[] pinBlock(byte[] pinKey, String pin, String pan) {
        String p = ("0" + pin.length() + pin + "FFFFFFFFFFFFFFFF").substring(0, 16);
        String digits = pan.substring(0, pan.length() - 1);
        String a = ("000000000000" + digits).substring(digits.length());
        byte[] block = xor(hex(p), hex("0000" + a));
        return encrypt(pinKey, block);
    }

    /**
     * The UnionPay (ECB) MAC: data padded with zeros to 8-byte blocks and XORed into one block R;
     * the upper 8 characters of hex(R) encrypted, XORed with the lower 8, encrypted again; the MAC
     * is the first 8 hex characters of that, as text (8 bytes).
     */
    public static byte[] unionPayMac(byte[] macKey, byte[] data) {
        byte[] r = new byte[8];
        for (int i = 0; i < data.length; i++) {
            r[i % 8] ^= data[i];
        }
        byte[] text = hexString(r).getBytes(StandardCharsets.US_ASCII);
        byte[] e = encrypt(macKey, Arrays.copyOf(text, 8));
        e = encrypt(macKey, xor(e, Arrays.copyOfRange(text, 8, 16)));
        return hexString(e).substring(0, 8).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * ISO 9797-1 algorithm 1 (CBC, zero padding) with the key: the card's cryptogram over its data.
     */
    public static byte[] cbcMac(byte[] key, byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] v = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            v = encrypt(key, xor(v, Arrays.copyOfRange(padded, i, i + 8)));
        }
        return v;
    }

    /**
     * UnionPay track encryption: track 2 as digits ('=' as D); the 16 digits that end just before
     * the last one are encrypted with the track key, the rest stays as it is.
     */
    public static String encryptTrack(byte[] trackKey, String track) {
        String t = track.replace('=', 'D');
        if (t.length() < 17) {
            return t;
        }
        int end = t.length() - 1;
        String clear = t.substring(end - 16, end);
        return t.substring(0, end - 16) + hexString(encrypt(trackKey, hex(clear))) + t.substring(end);
    }

    /**
     * The chip's data for field 55 (BER-TLV) of one trade: amount (6 BCD bytes), trans type,
     * today's date, a fresh unpredictable number, the card's transaction counter and its ARQC, a
     * CBC MAC over amount, date, unpredictable number and counter with the card's own key.
     */
    public static byte[] field55(String pan, String seq, byte[] amount, int transType, int atc) {
        byte[] un = random(4);
        byte[] date = hex(new SimpleDateFormat("yyMMdd").format(new Date()));
        byte[] atcBytes = new byte[]{(byte) (atc >> 8), (byte) atc};
        byte[] arqc = cbcMac(cardKey(pan, seq), concat(concat(amount, date), concat(un, atcBytes)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tlv(out, 0x9F26, arqc);
        tlv(out, 0x9F27, new byte[]{(byte) 0x80});
        tlv(out, 0x9F10, hex("07010103A0A000010A0100000000000000000000"));
        tlv(out, 0x9F37, un);
        tlv(out, 0x9F36, atcBytes);
        tlv(out, 0x95, new byte[5]);
        tlv(out, 0x9A, date);
        tlv(out, 0x9C, new byte[]{(byte) transType});
        tlv(out, 0x9F02, amount);
        tlv(out, 0x5F2A, hex("0156"));
        tlv(out, 0x82, hex("7C00"));
        tlv(out, 0x9F1A, hex("0156"));
        tlv(out, 0x9F03, new byte[6]);
        tlv(out, 0x9F33, hex("E0E1C8"));
        tlv(out, 0x84, hex("A000000333010101"));
        return out.toByteArray();
    }

    public static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** A key that is the card's own: derived from its number and sequence, never shown. */
    public static byte[] cardKey(String pan, String seq) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((pan + seq).getBytes(StandardCharsets.US_ASCII));
            return Arrays.copyOf(d, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    public static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) (a[i] ^ b[i]);
        }
        return r;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static byte[] hex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    public static String hexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
