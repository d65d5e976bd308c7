package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in, not a device: the K205 card reader (firmware v98) at the other end of the Bluetooth SPP link that
 * com.dorvovan.mpos.DeviceEngine opens (oaf CommunicationImpl -> SppConnectMain). Give it the two streams of the
 * link's socket; it reads the frames the app sends (the layout of oaf.datahub.protocol.PackageUtils: 04 04 04, 00,
 * version, length, 00, type, command, value, 03, CRC-16/CCITT) and answers each with a frame of the same command
 * whose value is a status ("00" done) and the fields as TLV (field n under DF0n), as oaf.datahub.DatahubInit reads
 * them. It presents the StandInCard's card and serial, keeps the working keys the app loads (each checked against
 * its check value), and computes the PIN block (ISO 9564 format 0, PIN key), the track encryption (track key, the
 * UnionPay standard: 8 bytes before the last character) and the MAC (UnionPay ECB, MAC key) with JDK crypto.
 */
public class K205Reader implements Runnable {

    private final InputStream fromApp;
    private final OutputStream toApp;
    private byte[] pinKey;
    private byte[] macKey;
    private byte[] trackKey;
    private int counter;

    public K205Reader(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    public Thread start() {
        Thread thread = new Thread(this, "K205Reader");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] frame = readFrame();
                int cmd = ((frame[10] & 0xFF) << 8) | (frame[11] & 0xFF);
                byte[] value = Arrays.copyOfRange(frame, 12, frame.length - 3);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                String status = crc(frame, 3, frame.length - 2) == (((frame[frame.length - 2] & 0xFF) << 8)
                        | (frame[frame.length - 1] & 0xFF)) ? answer(cmd, value, reply) : "05";
                send(frame, status, reply.toByteArray());
            }
        } catch (IOException e) {
            // the link is closed
        }
    }

    private byte[] readFrame() throws IOException {
        int matched = 0;
        while (matched < 3) {
            matched = read() == 0x04 ? matched + 1 : 0;
        }
        byte[] head = new byte[12];
        head[0] = head[1] = head[2] = 0x04;
        readFully(head, 3, 9);
        int length = ((head[6] & 0xFF) << 8) | (head[7] & 0xFF);
        byte[] frame = Arrays.copyOf(head, 12 + (length - 4) + 3);
        readFully(frame, 12, frame.length - 12);
        return frame;
    }

    private int read() throws IOException {
        int b = fromApp.read();
        if (b < 0) {
            throw new IOException("closed");
        }
        return b;
    }

    private void readFully(byte[] into, int offset, int count) throws IOException {
        for (int i = 0; i < count; i++) {
            into[offset + i] = (byte) read();
        }
    }

    private void send(byte[] request, String status, byte[] fields) throws IOException {
        byte[] value = concat(status.getBytes(StandardCharsets.US_ASCII), fields);
        byte[] frame = new byte[15 + value.length];
        System.arraycopy(request, 0, frame, 0, 6);
        frame[6] = (byte) ((value.length + 4) >> 8);
        frame[7] = (byte) (value.length + 4);
        frame[8] = 0x00;
        frame[9] = 0x00;
        frame[10] = request[10];
        frame[11] = request[11];
        System.arraycopy(value, 0, frame, 12, value.length);
        frame[12 + value.length] = 0x03;
        int crc = crc(frame, 3, 13 + value.length);
        frame[13 + value.length] = (byte) (crc >> 8);
        frame[14 + value.length] = (byte) crc;
        toApp.write(frame);
        toApp.flush();
    }

    /** Answers one command: writes its fields and returns its status. */
    private String answer(int cmd, byte[] value, ByteArrayOutputStream fields) throws IOException {
        String pan = StandInCard.pan();
        switch (cmd) {
            case 0x1D0E: // terminal info
                String[] info = {StandInCard.serial(), StandInCard.serial(), "", "", "K205-1.0.0", "V98K205-1.0",
                        "1.0", "80", "1", "1", "0", "0", String.valueOf(0x02 | 0x04 | 0x08 | 0x20)};
                for (int i = 0; i < info.length; i++) {
                    field(fields, i + 1, info[i].getBytes(StandardCharsets.US_ASCII));
                }
                return "00";
            case 0xD1D1: // wait for a card: value[0] is the kinds waited for (bit 0 stripe, 1 IC, 2 contactless)
                int kind = "MAG".equals(StandInCard.type()) ? 1 : "NFC".equals(StandInCard.type()) ? 4 : 2;
                int mode = value[0] == 8 ? 1 : value[0];
                if ((mode & kind) == 0) {
                    text(fields, 1, "16"); // the card shown is not one waited for: the wait times out
                } else if (kind == 1 && value[0] != 8 && "26".indexOf(serviceCode()) >= 0) {
                    text(fields, 1, "65"); // a chip card's stripe: the chip must be read
                } else if (kind == 1 && trackKey == null) {
                    text(fields, 1, "17");
                } else {
                    text(fields, 1, String.valueOf(kind));
                    if (kind == 1) {
                        text(fields, 2, pan);
                        text(fields, 4, encryptTrack(StandInCard.track2()));
                    }
                }
                return "00";
            case 0xB1D2: // PIN on the keypad: key index, timeout, line, key type, card number
                if (pinKey == null) {
                    return "04";
                }
                if (StandInCard.pin().isEmpty()) {
                    return "03";
                }
                field(fields, 1, pinBlock(new String(value, 4, value.length - 4, StandardCharsets.US_ASCII)));
                return "00";
            case 0xF1D7: // working keys: index, count, then type, algorithm, key, check value
                byte[][] keys = new byte[4][];
                int at = 2;
                for (int i = 0; i < value[1]; i++) {
                    int type = value[at];
                    byte[] key = Arrays.copyOfRange(value, at + 3, at + 3 + value[at + 2]);
                    at += 3 + key.length;
                    byte[] check = Arrays.copyOfRange(value, at + 1, at + 1 + value[at]);
                    at += 1 + check.length;
                    if (!Arrays.equals(check, Arrays.copyOf(des(key, new byte[8]), check.length))) {
                        return "01";
                    }
                    keys[type] = key;
                }
                pinKey = keys[1];
                macKey = keys[2];
                trackKey = keys[3];
                return "00";
            case 0xF1D5: // MAC: index, type, length (2), data
                if (macKey == null) {
                    return "01";
                }
                field(fields, 1, mac(Arrays.copyOfRange(value, 4, value.length)));
                return "00";
            case 0xF1DE: // field 59 terminal data, with the factor sent
                if (macKey == null) {
                    return "01";
                }
                String factor = new String(value, StandardCharsets.US_ASCII);
                String cipher = new String(mac((factor + StandInCard.serial()).getBytes(StandardCharsets.US_ASCII)),
                        StandardCharsets.US_ASCII);
                String entries = entry("01", "02") + entry("02", StandInCard.serial()) + entry("03", factor)
                        + entry("04", cipher) + entry("05", "K205-1.0");
                text(fields, 1, "A2" + String.format("%03d", entries.length()) + entries);
                return "00";
            case 0x1C05: // EMV flow: amount (6 BCD), type (9C), flow, force online, PIN needed, empty PIN, ...
                if (trackKey == null || pinKey == null) {
                    text(fields, 1, "1");
                    return "00";
                }
                text(fields, 1, "0");
                text(fields, 2, pan);
                field(fields, 3, iccData(Arrays.copyOf(value, 6), value[6]));
                text(fields, 4, encryptTrack(StandInCard.track2()));
                field(fields, 5, value[9] == 1 && !StandInCard.pin().isEmpty() ? pinBlock(pan) : filled(8, 0xFF));
                text(fields, 6, StandInCard.expiry());
                text(fields, 7, StandInCard.sequence());
                return "00";
            case 0x1C06: // issuer answer: response code (8A), length, issuer data
                boolean approved = value[0] == '0' && value[1] == '0';
                tlv(fields, 0xDF75, new byte[]{(byte) (approved ? 0x01 : 0x02)});
                tlv(fields, 0xDF31, new byte[0]);
                return "00";
            default: // time, reset, screen, stop waiting: done
                return "00";
        }
    }

    /** The first digit of the track's service code (2 or 6: the card has a chip). */
    private static char serviceCode() {
        String track = StandInCard.track2();
        return track.charAt(track.indexOf('=') + 5);
    }

    private static String entry(String tag, String value) {
        return tag + String.format("%03d", value.length()) + value;
    }

    /** Field 55 of the card: the cryptogram (ARQC) over the terminal data, with a card key from the card number. */
    private byte[] iccData(byte[] amount, byte type) throws IOException {
        byte[] random = new byte[4];
        new java.security.SecureRandom().nextBytes(random);
        byte[] atc = {(byte) (++counter >> 8), (byte) counter};
        byte[] date = hex(new SimpleDateFormat("yyMMdd").format(new Date()));
        byte[] country = {0x01, 0x56};
        byte[] tvr = new byte[5];
        byte[] aip = {0x7C, 0x00};
        ByteArrayOutputStream cdol = new ByteArrayOutputStream();
        for (byte[] part : new byte[][]{amount, new byte[6], country, tvr, country, date, {type}, random, aip, atc}) {
            cdol.write(part);
        }
        byte[] cardKey = Arrays.copyOf(sha256(StandInCard.pan() + StandInCard.sequence()), 16);
        ByteArrayOutputStream icc = new ByteArrayOutputStream();
        tlv(icc, 0x9F26, cbcMac(cardKey, cdol.toByteArray()));
        tlv(icc, 0x9F27, new byte[]{(byte) 0x80});
        tlv(icc, 0x9F10, new byte[]{0x07, 0x01, 0x01, 0x03, (byte) 0xA0, 0x00, 0x00});
        tlv(icc, 0x9F37, random);
        tlv(icc, 0x9F36, atc);
        tlv(icc, 0x95, tvr);
        tlv(icc, 0x9A, date);
        tlv(icc, 0x9C, new byte[]{type});
        tlv(icc, 0x9F02, amount);
        tlv(icc, 0x5F2A, country);
        tlv(icc, 0x82, aip);
        tlv(icc, 0x9F1A, country);
        tlv(icc, 0x9F03, new byte[6]);
        tlv(icc, 0x9F33, new byte[]{(byte) 0xE0, (byte) 0xE1, (byte) 0xC8});
        return icc.toByteArray();
    }

    /** ISO 9564 format 0 with the PIN key. */
    private byte[] pinBlock(String pan) {
        String pin = StandInCard.pin();
        byte[] pinField = hex(String.format("%02d", pin.length()) + (pin + "FFFFFFFFFFFFFF").substring(0, 14));
        byte[] panField = hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            pinField[i] ^= panField[i];
        }
        return des(pinKey, pinField);
    }

    /** The 16 hex digits before the track's last character, encrypted with the track key. */
    private String encryptTrack(String track) {
        String t = track.replace('=', 'D');
        int end = t.length() - 1;
        String encrypted = toHex(des(trackKey, hex(t.substring(end - 16, end))));
        return t.substring(0, end - 16) + encrypted + t.substring(end);
    }

    /** UnionPay ECB MAC with the MAC key: the 8 ASCII hex characters. */
    private byte[] mac(byte[] data) {
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i++) {
            block[i % 8] ^= data[i];
        }
        byte[] text = toHex(block).getBytes(StandardCharsets.US_ASCII);
        byte[] left = des(macKey, Arrays.copyOf(text, 8));
        for (int i = 0; i < 8; i++) {
            left[i] ^= text[8 + i];
        }
        return toHex(des(macKey, left)).substring(0, 8).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] cbcMac(byte[] key, byte[] data) {
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8 && i + j < data.length; j++) {
                block[j] ^= data[i + j];
            }
            block = des(key, block);
        }
        return block;
    }

    /** DES (8-byte key) or two-key triple DES (16-byte key), ECB, one or more blocks. */
    private static byte[] des(byte[] key, byte[] data) {
        try {
            boolean triple = key.length == 16;
            Cipher cipher = Cipher.getInstance(triple ? "DESede/ECB/NoPadding" : "DES/ECB/NoPadding");
            byte[] k = triple ? concat(key, Arrays.copyOf(key, 8)) : key;
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, triple ? "DESede" : "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void text(ByteArrayOutputStream out, int n, String text) throws IOException {
        field(out, n, text.getBytes(StandardCharsets.US_ASCII));
    }

    private static void field(ByteArrayOutputStream out, int n, byte[] value) throws IOException {
        tlv(out, 0xDF00 | n, value);
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) throws IOException {
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value);
    }

    /** CRC-16/CCITT (0x1021, from 0), as the SDK checks it. */
    private static int crc(byte[] data, int start, int end) {
        int crc = 0;
        for (int i = start; i < end; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static byte[] filled(int length, int b) {
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) b);
        return data;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte[] hex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
