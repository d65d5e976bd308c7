package standin;

import com.itron.mackey.ConstantMacKey;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in, not a device: the itron card reader (the I21B over Bluetooth, the audio-jack
 * "ICSKTPOS" over the audio modem) as the com.draromex driver talks to it. It takes one request
 * frame as the driver builds it ([00][class][code][type][length 2][data], then MAC and random,
 * 4 bytes each, which it checks with ConstantMacKey's key as DESede.calmac1 makes them) and gives
 * the reply frames ([version][class][code][result][length 2][data]; result 0x80 "taken, the
 * answer follows") in the layouts the driver's parsers read (CommandAnalyze, BLECommandController
 * and CSwiper's parseStatEmvSwiper*Ex, parseKsn). It presents StandInCard's card and serial, keeps
 * the working keys the app loads (as loaded, each with its check value checked: the stand-in holds
 * no master key), and does the key work with JDK crypto (ReaderCrypto): track 2 encrypted under the
 * track key (UnionPay way), the MAC of the Chinese bank-card ECB algorithm under the MAC key, the
 * PIN block moved from the driver's session key to the PIN key. Without a loaded track key it uses
 * its own, as a reader does.
 */
public class ItronReader {

    private static final byte VERSION = 0x01;
    private static final SecureRandom RANDOM = new SecureRandom();

    private byte[] pinKey;
    private byte[] macKey;
    private byte[] trackKey = random(16);
    private final byte[] cardKey = random(16);
    private int atc = 0;

    /** The replies to one frame; none for a frame whose MAC is wrong. */
    public synchronized List<byte[]> answer(byte[] frame) {
        List<byte[]> replies = new ArrayList<>();
        if (frame.length < 6) {
            return replies;
        }
        int len = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        if (frame.length < 6 + len) {
            return replies;
        }
        if (frame.length >= 6 + len + 8 && !macOk(frame, 6 + len)) {
            replies.add(reply(frame, 0xFE, null));
            return replies;
        }
        try {
            answer(frame, Arrays.copyOfRange(frame, 6, 6 + len), replies);
        } catch (RuntimeException e) {
            // a frame the reader can't take apart: it answers "failed"
            replies.clear();
            replies.add(reply(frame, 0xFF, null));
        }
        return replies;
    }

    private void answer(byte[] frame, byte[] data, List<byte[]> replies) {
        int cmd = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        switch (cmd) {
            case 0x0200: // KSN (audio reader): serial, then a 7-byte version
                replies.add(reply(frame, 0x00, cat(ascii(StandInCard.serial()), ascii("ITR3.00"))));
                break;
            case 0x0202: // PSAM number (8), terminal serial (10), version
                byte[] id = id(18);
                replies.add(reply(frame, 0x00, cat(id, new byte[] {7}, ascii("ITR3.00"))));
                break;
            case 0x020A: // working keys: index, then PIN, MAC and track key, each with its length
                int i = 1;
                byte[][] keys = new byte[3][];
                for (int k = 0; k < 3 && i < data.length; k++) {
                    int n = data[i++] & 0xFF;
                    keys[k] = Arrays.copyOfRange(data, i, i + n);
                    i += n;
                }
                pinKey = ReaderCrypto.key(ReaderCrypto.hex(keys[0]));
                macKey = ReaderCrypto.key(ReaderCrypto.hex(keys[1]));
                if (keys[2] != null && keys[2].length > 0) {
                    trackKey = ReaderCrypto.key(ReaderCrypto.hex(keys[2]));
                }
                replies.add(reply(frame, pinKey != null && macKey != null ? 0x00 : 0x01, null));
                break;
            case 0x020B: // MAC: mode, length, pointer, vector, then data and block (2-byte lengths) MACed together
                int v = 3 + 1 + (data[3] & 0xFF);
                int n = ((data[v] & 0xFF) << 8) | (data[v + 1] & 0xFF);
                int m = ((data[v + 2 + n] & 0xFF) << 8) | (data[v + 3 + n] & 0xFF);
                byte[] macData = cat(Arrays.copyOfRange(data, v + 2, v + 2 + n),
                        Arrays.copyOfRange(data, v + 4 + n, v + 4 + n + m));
                if (macKey == null) {
                    replies.add(reply(frame, 0x01, null));
                } else {
                    replies.add(reply(frame, 0x00, ReaderCrypto.ecbMac(macKey, macData)));
                }
                break;
            case 0x092E: // PIN: [key length][random][PIN length][PIN under the session key]
                int kl = data[0] & 0xFF;
                byte[] factor = Arrays.copyOfRange(data, 1, 1 + kl);
                int pl = data[1 + kl] & 0xFF;
                byte[] enc = Arrays.copyOfRange(data, 2 + kl, 2 + kl + pl);
                if (pinKey == null) {
                    replies.add(reply(frame, 0x01, null));
                } else {
                    byte[] ksn8 = Arrays.copyOf(ksn(), 8);
                    byte[] session = subKey(cat(ksn8, ksn8), factor);
                    // one block: CBC with a zero vector is ECB
                    byte[] block = ReaderCrypto.des3(session, Arrays.copyOf(enc, 8), false);
                    replies.add(reply(frame, 0x00, ReaderCrypto.des3(pinKey, block, true)));
                }
                break;
            case 0x02A0: // card (audio reader): flags at data[1..4]
            case 0x02A1: // card (I21B): flags at data[2..5]
                byte flag0 = cmd == 0x02A0 ? data[1] : data[2];
                int randomLength = (flag0 & 0x01) == 0 ? 8 : 4;
                replies.add(reply(frame, 0x80, null));
                replies.add(reply(frame, 0x00, card(randomLength)));
                break;
            default:
                replies.add(reply(frame, 0x00, null));
        }
    }

    /** The card answer: flags, card type, encrypted track with the random at its end, then the fields that follow. */
    private byte[] card(int randomLength) {
        boolean ic = !"MAG".equalsIgnoreCase(StandInCard.type());
        String pan = StandInCard.pan();
        byte[] encTrack = ReaderCrypto.encryptTrack(trackKey, StandInCard.track2());
        byte[] random = random(randomLength);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // flag 0: 0x80 track lengths sent; PAN block sent (0x20 clear); random on the track (0x10 clear); no MAC
        out.write(0x80);
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(ic ? 0x01 : 0x00);
        write(out, lv(cat(encTrack, random)));
        write(out, new byte[] {0, (byte) encTrack.length, 0});
        write(out, ascii(StandInCard.expiry()));
        write(out, lv(ascii(pan)));
        write(out, panBlock(pan));
        if (ic) {
            // the card sequence number (5F34): one BCD byte, its last two digits
            String seq = String.format("%02d", Integer.parseInt(StandInCard.sequence()) % 100);
            write(out, lv(ReaderCrypto.hex(seq)));
            write(out, new byte[] {0x42, 0x03, 0x00}); // CVM: online PIN
            byte[] f55 = field55(pan, seq);
            write(out, new byte[] {(byte) (f55.length >> 8), (byte) f55.length});
            write(out, f55);
        }
        write(out, lv(ksn()));
        return out.toByteArray();
    }

    private byte[] field55(String pan, String seq) {
        String date = new SimpleDateFormat("yyMMdd").format(new Date());
        byte[] un = random(4);
        byte[] atcBytes = {(byte) (++atc >> 8), (byte) atc};
        byte[] amount = new byte[6];
        byte[] cdol = cat(amount, new byte[6], ReaderCrypto.hex("0156"), new byte[5], ReaderCrypto.hex("0156"), ReaderCrypto.hex(date), new byte[] {0}, un,
                new byte[] {0x7C, 0x00}, atcBytes);
        byte[] arqc = ReaderCrypto.ecbMac(cardKey, cdol);
        return cat(tlv("9F26", arqc), tlv("9F27", new byte[] {(byte) 0x80}),
                tlv("9F10", ReaderCrypto.hex("07010103A0A000010A010000000000")), tlv("9F37", un), tlv("9F36", atcBytes),
                tlv("95", new byte[5]), tlv("9A", ReaderCrypto.hex(date)), tlv("9C", new byte[] {0}), tlv("9F02", amount),
                tlv("5F2A", ReaderCrypto.hex("0156")), tlv("82", new byte[] {0x7C, 0x00}), tlv("9F1A", ReaderCrypto.hex("0156")),
                tlv("9F03", new byte[6]), tlv("9F33", ReaderCrypto.hex("E0E1C8")), tlv("9F34", ReaderCrypto.hex("420300")),
                tlv("84", ReaderCrypto.hex("A000000333010101")), tlv("5F34", ReaderCrypto.hex(seq)));
    }

    /** The reader's key serial number: its serial, 10 bytes. */
    private byte[] ksn() {
        return id(10);
    }

    /** The serial as ASCII, space-padded or cut to n bytes. */
    private static byte[] id(int n) {
        byte[] s = ascii(StandInCard.serial());
        byte[] out = new byte[n];
        Arrays.fill(out, (byte) ' ');
        System.arraycopy(s, 0, out, 0, Math.min(n, s.length));
        return out;
    }

    private boolean macOk(byte[] frame, int end) {
        byte[] key = ReaderCrypto.hex(ConstantMacKey.getMacKey(0));
        byte[] factor = {(byte) 0xFF, 0, frame[end + 4], frame[end + 5], frame[end + 6], frame[end + 7], (byte) 0xAA, 0x55};
        byte[] x = new byte[8];
        for (int i = 0; i < end; i++) {
            x[i % 8] ^= frame[i];
        }
        byte[] mac = ReaderCrypto.des3(subKey(key, factor), x, true);
        return Arrays.equals(Arrays.copyOf(mac, 4), Arrays.copyOfRange(frame, end, end + 4));
    }

    private static byte[] reply(byte[] frame, int result, byte[] data) {
        byte[] d = data == null ? new byte[0] : data;
        byte[] r = new byte[6 + d.length];
        r[0] = VERSION;
        r[1] = frame[1];
        r[2] = frame[2];
        r[3] = (byte) result;
        r[4] = (byte) (d.length >> 8);
        r[5] = (byte) d.length;
        System.arraycopy(d, 0, r, 6, d.length);
        return r;
    }

    /** Session key: the factor and its complement under the key. */
    private static byte[] subKey(byte[] key, byte[] factor) {
        byte[] inverse = new byte[8];
        for (int i = 0; i < 8; i++) {
            inverse[i] = (byte) ~factor[i];
        }
        return cat(ReaderCrypto.des3(key, factor, true), ReaderCrypto.des3(key, inverse, true));
    }

    /** The ANSI X9.8 PAN block: 0000 and the 12 digits before the check digit. */
    private static byte[] panBlock(String pan) {
        return ReaderCrypto.hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
    }

    private static byte[] tlv(String tag, byte[] value) {
        return cat(ReaderCrypto.hex(tag), new byte[] {(byte) value.length}, value);
    }

    private static byte[] lv(byte[] value) {
        return cat(new byte[] {(byte) value.length}, value);
    }

    private static void write(ByteArrayOutputStream out, byte[] b) {
        out.write(b, 0, b.length);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            write(out, p);
        }
        return out.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
