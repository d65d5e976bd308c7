package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static standin.ReaderCrypto.des3;
import static standin.ReaderCrypto.ecbMac;
import static standin.ReaderCrypto.hex;
import static standin.ReaderCrypto.mask;
import static standin.ReaderCrypto.pinBlock;

/**
 * Stand-in, not a device: the HM30 card reader (com.fennevia.xms driver over the teltalor Bluetooth
 * link) at the far end of its RFCOMM socket. It reads the link frames the host writes (STX, type,
 * frame number, length, data, LRC, ETX; see com.teltalor.het.api.FrameUtil), acknowledges each data
 * frame ('A' with its number + 1), confirms a cancel ('C') or shut-down ('S') with the same frame,
 * and answers the command in a data frame (INS(2) P1 P2 Lc(2) TLVs 00; see BaseCommandCell) with a
 * data frame of TLVs and a status word (90 00, or the error codes CommandMachine tables), sending the
 * prompts a reader shows as 'M' frames (CE11, CE03). It presents StandInCard's card and serial
 * number, keeps the working keys the app loads (each followed by its check value, which must match;
 * the stand-in holds no master key, so the key bytes are used as loaded), and does the key work with
 * JDK crypto (standin.ReaderCrypto): the track encrypted with the data key, the ANSI X9.8 PIN block with the PIN key, the
 * bank-card ECB MAC with the MAC key, the TUSN's cipher with the data key, and the card's ARQC with a
 * card key of its own. Give it the two ends of the socket: what the app writes (fromApp) and what the
 * app reads (toApp); under Robolectric those are ShadowBluetoothSocket's output sink and input feeder.
 * Given the socket too, it also plays the phone's part when the app closes the link: the
 * ACL_DISCONNECTED broadcast for the reader (BluetoothManager.closeDevice waits for it), which ends the
 * serving. ReaderLink.serve runs it.
 */
public class XmsReader {

    private static final int PAUSE_MS = 50;

    private final InputStream fromApp;
    private final OutputStream toApp;
    /** Working keys by the load command's P2: 1 track (TDK), 2 PIN, 3 MAC, 4 session. */
    private final Map<Integer, byte[]> keys = new HashMap<>();
    /** The card's own key (its ARQC); the card holds it, no one loads it. */
    private final byte[] cardKey = ReaderCrypto.hex(ReaderCrypto.randomHex(16));
    /** The trade the last EMV / qPBOC start named: tag -> value. */
    private final Map<String, byte[]> trade = new LinkedHashMap<>();
    private int atc;
    /**
     * The number of the reader's next data frame. It runs on from link to link, as the device's own counter does:
     * the driver keeps the number of the last frame it took across links and drops a reply that repeats it.
     */
    private static int sendNumber = 1;
    private int lastNumber = -1;
    private Runnable stop;
    private Context context;
    private BluetoothSocket socket;
    private String mac;
    private boolean linkUp;

    public XmsReader(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    /** The same reader, on socket to the reader at mac; the link's end is broadcast through context. */
    public XmsReader(InputStream fromApp, OutputStream toApp, Context context, BluetoothSocket socket, String mac) {
        this(fromApp, toApp);
        this.context = context;
        this.socket = socket;
        this.mac = mac;
    }

    public synchronized void start() {
        stop = ReaderLink.serve("XmsReader", fromApp, toApp, new ReaderLink.Frames() {
            @Override
            public int answer(byte[] data, OutputStream out) throws IOException, InterruptedException {
                return frames(data);
            }

            @Override
            public boolean idle() {
                return !linkDown();
            }
        });
    }

    public void stop() {
        if (stop != null) stop.run();
    }

    /** True once the app has closed a socket that was up: the phone then reports the link down. */
    private boolean linkDown() {
        if (socket == null) return false;
        if (socket.isConnected()) {
            linkUp = true;
            return false;
        }
        if (!linkUp) return false;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        return true;
    }

    /** Handles each whole frame in data; returns how many bytes they took. */
    private int frames(byte[] d) throws IOException, InterruptedException {
        int p = 0;
        while (true) {
            while (p < d.length && d[p] != 0x02) p++;
            if (d.length - p < 8) return p;
            int len = ((d[p + 4] & 0xFF) << 8) | (d[p + 5] & 0xFF);
            if (d.length - p < len + 8) return p;
            byte type = d[p + 1];
            int number = ((d[p + 2] & 0xFF) << 8) | (d[p + 3] & 0xFF);
            byte lrc = 0;
            for (int i = p + 1; i < p + 6 + len; i++) lrc ^= d[i];
            if (lrc != d[p + 6 + len] || d[p + 7 + len] != 0x03) {
                // not a frame after all: look for the next STX
                if (type == 'D') send('N', number, new byte[0]);
                p++;
                continue;
            }
            byte[] payload = new byte[len];
            System.arraycopy(d, p + 6, payload, 0, len);
            p += len + 8;
            if (type == 'D') {
                send('A', (number + 1) & 0xFFFF, new byte[0]);
                if (number == lastNumber) continue; // a resend of what was answered
                lastNumber = number;
                byte[] reply = command(payload);
                send('D', sendNumber, reply);
                sendNumber = (sendNumber + 1) & 0xFFFF;
            } else if (type == 'C' || type == 'S') {
                // cancel / shut down: the reader confirms with the same frame
                send((char) type, number, new byte[0]);
            }
            // 'P' (link parameters) and 'A' (the host's ACK) need no answer
        }
    }

    private void send(char type, int number, byte[] data) throws IOException {
        byte[] f = frame(type, number, data);
        synchronized (toApp) {
            toApp.write(f);
            toApp.flush();
        }
    }

    /** One link frame: STX, type, number, length, data, LRC (XOR of type to data), ETX. */
    public static byte[] frame(char type, int number, byte[] data) {
        byte[] f = new byte[data.length + 8];
        f[0] = 0x02;
        f[1] = (byte) type;
        f[2] = (byte) (number >> 8);
        f[3] = (byte) number;
        f[4] = (byte) (data.length >> 8);
        f[5] = (byte) data.length;
        System.arraycopy(data, 0, f, 6, data.length);
        byte lrc = 0;
        for (int i = 1; i < 6 + data.length; i++) lrc ^= f[i];
        f[6 + data.length] = lrc;
        f[7 + data.length] = 0x03;
        return f;
    }

    /** A prompt on the reader's screen, as the host sees it: an 'M' frame with the prompt's code. */
    private void prompt(int code) throws IOException, InterruptedException {
        send('M', 0, new byte[]{(byte) (code >> 8), (byte) code});
        Thread.sleep(PAUSE_MS);
    }

    /** Answers one command: INS(2) P1 P2 Lc(2) data 00 -> TLVs SW1 SW2. */
    private byte[] command(byte[] c) throws IOException, InterruptedException {
        if (c.length < 6) return sw(0x8E01);
        int ins = ((c[0] & 0xFF) << 8) | (c[1] & 0xFF);
        int p1 = c[2] & 0xFF, p2 = c[3] & 0xFF;
        int lc = ((c[4] & 0xFF) << 8) | (c[5] & 0xFF);
        if (c.length < 6 + lc) return sw(0x8E02);
        byte[] data = new byte[lc];
        System.arraycopy(c, 6, data, 0, lc);
        Map<String, byte[]> in = tlvs(data);
        String card = StandInCard.pan();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (ins << 8 | p1) {
            case 0xFF0004: // device information
                tlv(out, "FF21", ascii(StandInCard.serial()));
                tlv(out, "FF76", ascii(StandInCard.serial()));
                tlv(out, "FF1F", ascii("HM30"));
                tlv(out, "FF30", new byte[]{100});
                break;
            case 0xFF8A01: { // load a key: master key id, work key id, key, check value
                if (data.length < 2) return sw(0x8E04);
                byte[] body = new byte[data.length - 2];
                System.arraycopy(data, 2, body, 0, body.length);
                int kl = body.length % 8 == 4 ? body.length - 4 : body.length;
                if (kl != 8 && kl != 16 && kl != 24) return sw(0xCA03);
                byte[] key = new byte[kl];
                System.arraycopy(body, 0, key, 0, kl);
                if (kl < body.length) {
                    byte[] kcv = des3(key, new byte[8], true);
                    for (int i = 0; i < 4; i++) if (kcv[i] != body[kl + i]) return sw(0xCA02);
                }
                keys.put(p2, key);
                break;
            }
            case 0xFF0101: // wait for a card: the holder presents the stand-in card
                prompt(0xCE11);
                tlv(out, "FF4E", new byte[]{cardType()});
                break;
            case 0xFF8A04: // track data
                if (p2 == 1) {
                    if (!keys.containsKey(1)) return sw(0xCA04);
                    tlv(out, "FF24", trackCipher());
                    tlv(out, "5F24", ascii(mask(card)));
                } else {
                    tlv(out, "FF0C", ascii(StandInCard.track2()));
                }
                break;
            case 0xFF8A05: // card number
                tlv(out, "FF03", ascii(card));
                break;
            case 0xFF8110: // EMV: select the application
                trade.clear();
                trade.putAll(in);
                tlv(out, "FF71", new byte[]{(byte) 0xA0});
                tlv(out, "FF03", ascii(card));
                if (keys.containsKey(1)) tlv(out, "FF24", ascii(hex(trackCipher())));
                break;
            case 0xFF8112: // EMV: read the records; the card asks for an online PIN
                tlv(out, "FF71", new byte[]{(byte) 0xA0});
                tlv(out, "FF6C", new byte[]{0x01});
                tlv(out, "FF03", ascii(card));
                tlv(out, "57", ascii(StandInCard.track2()));
                tlv(out, "5F24", ascii(StandInCard.expiry()));
                tlv(out, "5F34", ascii(StandInCard.sequence()));
                break;
            case 0xFF8113: { // EMV: cardholder verified; the card asks to go online with its ARQC
                tlv(out, "FF71", new byte[]{0x02});
                ByteArrayOutputStream dol = new ByteArrayOutputStream();
                dol.write(0x01);
                dol.write(iccData());
                tlv(out, "FF56", dol.toByteArray());
                break;
            }
            case 0xFF8120: // qPBOC: the contactless card goes online
                trade.clear();
                trade.putAll(in);
                tlv(out, "FF71", new byte[]{0x02});
                tlv(out, "FF03", ascii(card));
                tlv(out, "57", ascii(StandInCard.track2()));
                tlv(out, "5F24", ascii(StandInCard.expiry()));
                tlv(out, "5F34", ascii(StandInCard.sequence()));
                if (keys.containsKey(1)) tlv(out, "FF24", ascii(hex(trackCipher())));
                tlv(out, "FF56", iccData());
                break;
            case 0xFF8A03: { // PIN on the pad
                if (!keys.containsKey(2)) return sw(0xCA04);
                prompt(0xCE03);
                String pan = in.containsKey("FF03") ? new String(in.get("FF03"), StandardCharsets.US_ASCII) : card;
                tlv(out, "FF07", pinBlock(keys.get(2), StandInCard.pin(), pan));
                break;
            }
            case 0xFF8A09: { // PIN block of a PIN the app took
                if (!keys.containsKey(2)) return sw(0xCA04);
                if (!in.containsKey("FF07")) return sw(0x8E05);
                String pin = new String(in.get("FF07"), StandardCharsets.US_ASCII);
                String pan = in.containsKey("FF03") ? new String(in.get("FF03"), StandardCharsets.US_ASCII) : "";
                tlv(out, "FF07", pinBlock(keys.get(2), pin, pan));
                break;
            }
            case 0xFF8A02: // MAC
                if (!keys.containsKey(3)) return sw(0xCA04);
                if (!in.containsKey("FF10")) return sw(0x8E05);
                tlv(out, "FF0E", ecbMac(keys.get(3), in.get("FF10")));
                break;
            case 0xFF8E00: { // TUSN, and its cipher over the host's random factor
                if (!keys.containsKey(1)) return sw(0xCA04);
                byte[] factor = in.containsKey("FF03") ? in.get("FF03") : new byte[0];
                String tusn = StandInCard.serial();
                ByteArrayOutputStream m = new ByteArrayOutputStream();
                m.write(factor);
                m.write(ascii(tusn));
                tlv(out, "FF3A", new byte[]{0x01});
                tlv(out, "FF3B", ascii(tusn));
                tlv(out, "FF3C", ecbMac(keys.get(1), m.toByteArray()));
                break;
            }
            default:
                return sw(0x8E03);
        }
        out.write(0x90);
        out.write(0x00);
        return out.toByteArray();
    }

    private static byte cardType() {
        String t = StandInCard.type();
        if ("MAG".equalsIgnoreCase(t)) return 0x01;
        if ("NFC".equalsIgnoreCase(t)) return 0x04;
        return 0x02;
    }

    private byte[] trackCipher() {
        String t = StandInCard.track2().replace('=', 'D');
        while (t.length() % 16 != 0) t += "F";
        return des3(keys.get(1), hex(t), true);
    }

    /**
     * The card's data for field 55: the trade the host named, the card's counter and unpredictable
     * number, and the ARQC over them under the card's key.
     */
    private byte[] iccData() throws IOException {
        atc++;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] amount = trade.containsKey("9F02") ? trade.get("9F02") : new byte[6];
        tlv(body, "9F02", amount);
        tlv(body, "9F03", new byte[6]);
        tlv(body, "9A", trade.containsKey("9A") ? trade.get("9A") : new byte[3]);
        tlv(body, "9C", trade.containsKey("9C") ? trade.get("9C") : new byte[1]);
        tlv(body, "5F2A", new byte[]{0x01, 0x56});
        tlv(body, "9F1A", new byte[]{0x01, 0x56});
        tlv(body, "82", new byte[]{0x7C, 0x00});
        tlv(body, "95", new byte[5]);
        tlv(body, "9F36", new byte[]{(byte) (atc >> 8), (byte) atc});
        tlv(body, "9F37", ReaderCrypto.hex(ReaderCrypto.randomHex(4)));
        tlv(body, "9F10", new byte[]{0x07, 0x01, 0x01, 0x03, (byte) 0xA0, 0x00, 0x00});
        byte[] data = body.toByteArray();
        byte[] padded = new byte[(data.length + 8) / 8 * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        padded[data.length] = (byte) 0x80;
        byte[] chain = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) chain[j] ^= padded[i + j];
            chain = des3(cardKey, chain, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tlv(out, "9F26", chain);
        tlv(out, "9F27", new byte[]{(byte) 0x80});
        out.write(data);
        return out.toByteArray();
    }

    private static byte[] sw(int code) {
        return new byte[]{(byte) (code >> 8), (byte) code};
    }

    private static void tlv(ByteArrayOutputStream out, String tag, byte[] value) throws IOException {
        out.write(hex(tag));
        if (value.length < 0x80) {
            out.write(value.length);
        } else if (value.length < 0x100) {
            out.write(0x81);
            out.write(value.length);
        } else {
            out.write(0x82);
            out.write(value.length >> 8);
            out.write(value.length);
        }
        out.write(value);
    }

    /** The request's TLVs, tag in upper-case hex -> value. */
    private static Map<String, byte[]> tlvs(byte[] d) {
        Map<String, byte[]> m = new HashMap<>();
        int p = 0;
        while (p < d.length) {
            int t = p++;
            if ((d[t] & 0x1F) == 0x1F) {
                while (p < d.length && (d[p] & 0x80) != 0) p++;
                p++;
            }
            if (p >= d.length) break;
            int len = d[p++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n && p < d.length; i++) len = (len << 8) | (d[p++] & 0xFF);
            }
            if (len < 0 || p + len > d.length) break;
            byte[] v = new byte[len];
            System.arraycopy(d, p, v, 0, len);
            m.put(tagHex(d, t), v);
            p += len;
        }
        return m;
    }

    private static String tagHex(byte[] d, int t) {
        StringBuilder sb = new StringBuilder(String.format("%02X", d[t] & 0xFF));
        if ((d[t] & 0x1F) == 0x1F) {
            int i = t + 1;
            while (i < d.length) {
                sb.append(String.format("%02X", d[i] & 0xFF));
                if ((d[i++] & 0x80) == 0) break;
            }
        }
        return sb.toString();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
