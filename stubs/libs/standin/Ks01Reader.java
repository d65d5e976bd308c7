package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in, not a device: the KS01 card reader (com.syrevan.mpos driver) at the far end of its
 * Bluetooth SPP link. It reads the frames the driver writes to the socket ('M', length, 0x21,
 * command, data length, data, XOR; see com.syrevan.mpos.impl.utils.CommandUtils) and answers each
 * with a frame of the same command code ('M', length, 0x21, command, status, data length, data,
 * XOR), the form POSTerminalImpl's receive task parses. It presents StandInCard's card and serial
 * number, keeps the working keys the app loads (the key bytes are used as loaded: the stand-in holds
 * no master key, and the check value is not verified), and does the key work with JDK crypto
 * (standin.ReaderCrypto; field 55 from standin.ChipData). Give it the two ends of the socket: what the app writes (fromApp) and what the
 * app reads (toApp); under Robolectric those are ShadowBluetoothSocket's output sink and input feeder.
 * ReaderLink.serve runs it.
 */
public class Ks01Reader {

    private static final int PAUSE_MS = 40;

    private final InputStream fromApp;
    private final OutputStream toApp;
    /** Working keys by the type byte of the key frame: 0 PIN, 1 MAC, 2 track (TDK). */
    private final Map<Integer, byte[]> workingKeys = new HashMap<>();
    /** The 21 key (field 59); set at the factory, replaced by the set-key command. */
    private byte[] twentyOneKey = ReaderCrypto.hex(ReaderCrypto.randomHex(16));
    private int atc = 0;
    private Runnable stop;

    public Ks01Reader(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    public synchronized void start() {
        stop = ReaderLink.serve("Ks01Reader", fromApp, toApp, this::frames);
    }

    public void stop() {
        if (stop != null) stop.run();
    }

    /** Answers the whole frames at the start of data; returns the bytes used. */
    private int frames(byte[] data, OutputStream toApp) throws IOException, InterruptedException {
        int used = 0;
        while (data.length - used >= 9) {
            if (data[used] != 'M') {
                used++;
                continue;
            }
            int total = (((data[used + 1] & 0xFF) << 8) | (data[used + 2] & 0xFF)) + 4;
            if (data.length - used < total) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(data, used, used + total);
            used += total;
            int cmd = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
            int len = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
            byte x = 0;
            for (int i = 0; i < total - 1; i++) {
                x ^= frame[i];
            }
            if (x != frame[total - 1]) {
                continue;
            }
            answer(cmd, Arrays.copyOfRange(frame, 8, 8 + len));
        }
        return used;
    }

    private void reply(int cmd, int status, byte[] value) throws IOException, InterruptedException {
        byte[] v = value == null ? new byte[0] : value;
        byte[] f = new byte[v.length + 10];
        int len = v.length + 5;
        f[0] = 'M';
        f[1] = (byte) (len >> 8);
        f[2] = (byte) len;
        f[3] = 0x21;
        f[4] = (byte) (cmd >> 8);
        f[5] = (byte) cmd;
        f[6] = (byte) status;
        f[7] = (byte) (v.length >> 8);
        f[8] = (byte) v.length;
        System.arraycopy(v, 0, f, 9, v.length);
        for (int i = 0; i < f.length - 1; i++) {
            f[f.length - 1] ^= f[i];
        }
        toApp.write(f);
        toApp.flush();
        // One answer per read on the driver's side: it parses the first frame of what it reads.
        Thread.sleep(PAUSE_MS);
    }

    private void answer(int cmd, byte[] d) throws IOException, InterruptedException {
        String type = StandInCard.type();
        switch (cmd) {
            case 0x9010: // serial number
                reply(cmd, 0, StandInCard.serial().getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x9012: // terminal time
                reply(cmd, 0, ReaderCrypto.hex(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
                break;
            case 0x9014: // battery
                reply(cmd, 0, new byte[]{100});
                break;
            case 0x9015: // application version
                reply(cmd, 0, "1.0.0".getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x9011: case 0x9013: case 0x9020: case 0x9021: // settings kept by the terminal
            case 0x9023: // card reader state reset
            case 0x9056: case 0x9057: case 0x9059: // open / close the card reader, power the card off
            case 0x9035: case 0x9030: case 0x9031: // PIN block format, master keys
                reply(cmd, 0, null);
                break;
            case 0x9053: // magnetic stripe: 80 = a card was swiped
                reply(cmd, "MAG".equals(type) ? 80 : 1, null);
                break;
            case 0x9054: // read the swiped card's tracks: length, flag, data for tracks 1..3
                byte[] t2 = (";" + StandInCard.track2()).getBytes(StandardCharsets.US_ASCII);
                byte[] tracks = new byte[t2.length + 6];
                tracks[2] = (byte) t2.length;
                System.arraycopy(t2, 0, tracks, 4, t2.length);
                reply(cmd, 80, tracks);
                break;
            case 0x9055: // contact (0) or contactless (1) card: 96 = card in place
                boolean here = d.length > 0 && (d[0] == 0 ? "IC".equals(type) : "NFC".equals(type));
                reply(cmd, here ? 96 : 1, null);
                break;
            case 0x9058: // power the card on: the ATR
                reply(cmd, 0, ReaderCrypto.hex("3B6800000073C84013009000"));
                break;
            case 0x9073: // the EMV flow on the card
                emv(cmd, d);
                break;
            case 0x9032: // working key: type, index, key, 4-byte check value
                if (d.length < 2 + 8 + 4) {
                    reply(cmd, 1, null);
                } else {
                    workingKeys.put(d[0] & 0xFF, Arrays.copyOfRange(d, 2, d.length - 4));
                    reply(cmd, 0, null);
                }
                break;
            case 0x9033: // the 21 key
                twentyOneKey = d.clone();
                reply(cmd, 0, null);
                break;
            case 0x9037: // MAC: index, algorithm (2 = UnionPay), data
                byte[] mak = workingKeys.get(1);
                if (mak == null) {
                    reply(cmd, 17, null);
                } else if (d.length < 2 || d[1] != 2) {
                    reply(cmd, 1, null);
                } else {
                    reply(cmd, 0, ReaderCrypto.ecbMac(mak, Arrays.copyOfRange(d, 2, d.length)));
                }
                break;
            case 0x9038: // data with the track key: index, mode (0 encrypt), data
                byte[] tdk = workingKeys.get(2);
                if (tdk == null) {
                    reply(cmd, 17, null);
                } else if (d.length < 2 || (d.length - 2) % 8 != 0) {
                    reply(cmd, 1, null);
                } else {
                    byte[] in = Arrays.copyOfRange(d, 2, d.length);
                    reply(cmd, 0, ReaderCrypto.des3(tdk, in, d[1] == 0));
                }
                break;
            case 0x9039: // random bytes
                reply(cmd, 0, ReaderCrypto.hex(ReaderCrypto.randomHex(d.length < 2 ? 8 : ((d[0] & 0xFF) << 8) | (d[1] & 0xFF))));
                break;
            case 0x903A: // field 59 (the 21 data)
                reply(cmd, 0, field59());
                break;
            case 0x903D: // PIN typed on the keypad: index, card number (F-padded text), timeout
                byte[] pik = workingKeys.get(0);
                if (pik == null) {
                    reply(cmd, 17, null);
                } else {
                    String pan = new String(d, 1, 20, StandardCharsets.US_ASCII).replace("F", "");
                    reply(cmd, 0, ReaderCrypto.pinBlock(pik, StandInCard.pin(), pan));
                }
                break;
            default:
                // beep, reset, shut down and unknown commands: no answer
                break;
        }
    }

    /**
     * Payload: key index, card type (0 magnetic, 1 IC, 2 contactless), trans type, flow, force
     * online, PIN wanted, amount (6 BCD bytes). Answers TLV: 5A, 57 (track 2, encrypted with the
     * track key), 5F24, 5F34, 99 (PIN block under the PIN key) and, for a chip, the field 55 data.
     */
    private void emv(int cmd, byte[] d) throws IOException, InterruptedException {
        byte[] pik = workingKeys.get(0);
        byte[] tdk = workingKeys.get(2);
        boolean pinWanted = d.length > 5 && d[5] == 1;
        if (d.length < 12 || tdk == null || (pinWanted && pik == null)) {
            reply(cmd, 3, null);
            return;
        }
        String pan = StandInCard.pan();
        String track2 = StandInCard.track2();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tlv(out, 0x5A, bcd(pan));
        tlv(out, 0x57, bcd(encryptTrack(tdk, track2)));
        tlv(out, 0x5F24, ReaderCrypto.hex(StandInCard.expiry() + "31"));
        if (pinWanted) {
            tlv(out, 0x99, ReaderCrypto.pinBlock(pik, StandInCard.pin(), pan));
        }
        if (d[1] != 0) {
            String seq = StandInCard.sequence();
            tlv(out, 0x5F34, ReaderCrypto.hex(String.format("%02d", Integer.parseInt(seq) % 100)));
            out.write(ChipData.pack(ChipData.read(Long.parseLong(ReaderCrypto.hex(Arrays.copyOfRange(d, 6, 12))), ++atc)));
        }
        reply(cmd, 0, out.toByteArray());
    }

    /**
     * Field 59 the way the driver reads it: a tag byte, a byte it replaces, then five entries of
     * tag, length, text: 01 device type, 02 serial number, 03 random factor, 04 the 21 key's
     * cipher over serial number and factor, 05 application version.
     */
    private byte[] field59() {
        String sn = StandInCard.serial();
        String factor = String.format("%06d", Long.parseLong(ReaderCrypto.randomHex(4), 16) % 1000000);
        byte[] cipher = cbcMac(twentyOneKey, (sn + factor).getBytes(StandardCharsets.US_ASCII));
        String[] values = {"02", sn, factor, ReaderCrypto.hex(cipher).substring(0, 8), "KS01V1.0.0"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xA2);
        out.write(0);
        for (int i = 0; i < values.length; i++) {
            byte[] v = values[i].getBytes(StandardCharsets.US_ASCII);
            out.write(i + 1);
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }

    /** ISO 9797-1 algorithm 1: CBC with the key over the data padded with zeros, the last block. */
    private static byte[] cbcMac(byte[] key, byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
        byte[] v = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                v[j] ^= padded[i + j];
            }
            v = ReaderCrypto.des3(key, v, true);
        }
        return v;
    }

    /**
     * UnionPay track encryption: track 2 as digits ('=' as D); the 16 digits that end just before
     * the last one are encrypted with the track key, the rest stays clear (so the track keeps its
     * card number and BCD padding stays unambiguous).
     */
    private static String encryptTrack(byte[] trackKey, String track) {
        String t = track.replace('=', 'D');
        if (t.length() < 17) {
            return t;
        }
        int end = t.length() - 1;
        return t.substring(0, end - 16) + ReaderCrypto.hex(ReaderCrypto.des3(trackKey, ReaderCrypto.hex(t.substring(end - 16, end)), true))
                + t.substring(end);
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** Digits (and D) as BCD, padded with F to whole bytes. */
    private static byte[] bcd(String digits) {
        return ReaderCrypto.hex(digits.length() % 2 == 0 ? digits : digits + "F");
    }
}
