package standin;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in, not a device: the key work that the stand-in card readers of the vendor SDKs (Newland, BBPOS,
 * DaTrend, DynamiCode) do inside the reader, with JDK crypto: triple DES under the working keys the app loads,
 * key check values, the ANSI X9.8 PIN block, the MAC of the Chinese bank-card ECB algorithm and the encrypted
 * track. Keys are single (8 bytes) or double (16 bytes) length DES keys.
 */
public final class ReaderCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private ReaderCrypto() {
    }

    public static byte[] hex(String s) {
        if (s.length() % 2 != 0) s = s + "0";
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    /** The card number as a reader shows it: the first 6 and last 4 digits, the rest '*'. */
    public static String mask(String pan) {
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 10; i < pan.length(); i++) sb.append('*');
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** Triple DES, ECB, no padding (data a multiple of 8 bytes). */
    public static byte[] des3(byte[] key, byte[] data, boolean encrypt) {
        byte[] k = new byte[24];
        if (key.length == 8) {
            System.arraycopy(key, 0, k, 0, 8); System.arraycopy(key, 0, k, 8, 8); System.arraycopy(key, 0, k, 16, 8);
        } else if (key.length == 16) {
            System.arraycopy(key, 0, k, 0, 16); System.arraycopy(key, 0, k, 16, 8);
        } else if (key.length == 24) {
            k = key;
        } else {
            throw new IllegalArgumentException("key length " + key.length);
        }
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Key check value: the first 4 bytes of eight zero bytes encrypted with the key. */
    public static byte[] kcv(byte[] key) {
        byte[] e = des3(key, new byte[8], true);
        byte[] k = new byte[4];
        System.arraycopy(e, 0, k, 0, 4);
        return k;
    }

    /** True when check (4 bytes or more) starts with the key's check value. */
    public static boolean checks(byte[] key, byte[] check) {
        if (check == null || check.length < 4) return false;
        byte[] k = kcv(key);
        for (int i = 0; i < 4; i++) if (k[i] != check[i]) return false;
        return true;
    }

    /**
     * A key as the app hands it to a reader: 16 or 32 hex digits, optionally followed by its 8-digit check
     * value, which must match.
     */
    public static byte[] key(String hexKey) {
        if (hexKey == null) throw new IllegalArgumentException("no key");
        int n = hexKey.length() == 24 || hexKey.length() == 40 ? hexKey.length() - 8 : hexKey.length();
        if (n != 16 && n != 32) throw new IllegalArgumentException("key length " + hexKey.length());
        byte[] key = hex(hexKey.substring(0, n));
        if (n < hexKey.length() && !checks(key, hex(hexKey.substring(n)))) throw new IllegalArgumentException("key check value mismatch");
        return key;
    }

    /** ANSI X9.8 (ISO 9564 format 0) PIN block, encrypted with the PIN key. */
    public static byte[] pinBlock(byte[] pinKey, String pin, String pan) {
        String pinField = String.format("%02d", pin.length()) + pin;
        while (pinField.length() < 16) pinField += "F";
        String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
        String acct = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : "";
        if (acct.length() > 12) acct = acct.substring(acct.length() - 12);
        while (acct.length() < 12) acct = "0" + acct;
        byte[] a = hex(pinField), b = hex("0000" + acct);
        for (int i = 0; i < 8; i++) a[i] ^= b[i];
        return des3(pinKey, a, true);
    }

    /**
     * MAC of the bank-card ECB algorithm: the data (zero-padded to 8 bytes) XORed block by block, its 16 hex
     * digits encrypted half by half with the MAC key; the MAC is the first 8 hex digits of the result (8 bytes).
     */
    public static byte[] ecbMac(byte[] macKey, byte[] data) {
        byte[] r = new byte[8];
        for (int i = 0; i < data.length; i++) r[i % 8] ^= data[i];
        byte[] h = hex(r).getBytes();
        byte[] left = new byte[8], right = new byte[8];
        System.arraycopy(h, 0, left, 0, 8);
        System.arraycopy(h, 8, right, 0, 8);
        byte[] e = des3(macKey, left, true);
        for (int i = 0; i < 8; i++) e[i] ^= right[i];
        e = des3(macKey, e, true);
        return hex(e).substring(0, 8).getBytes();
    }

    /**
     * A track as the reader sends it (the UnionPay way): the digits with '=' as D, the 16 before the last one
     * encrypted with the data key (their 8 BCD bytes, 3DES) and put back as hex, so the card number stays clear;
     * as BCD bytes, padded with F.
     */
    public static byte[] encryptTrack(byte[] dataKey, String track) {
        String t = track.replace('=', 'D');
        int end = t.length() - 1, start = Math.max(0, end - 16);
        String block = t.substring(start, end);
        while (block.length() < 16) block = "F" + block;
        String out = t.substring(0, start) + hex(des3(dataKey, hex(block), true)) + t.substring(end);
        return hex(out.length() % 2 == 0 ? out : out + "F");
    }
}
