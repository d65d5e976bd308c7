package standin;

import com.dorvovan.common.CRC16;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in, not a device: the K205 card reader (firmware v98) at the other end of the Bluetooth SPP link that
 * com.dorvovan.mpos.DeviceEngine opens (oaf CommunicationImpl -> SppConnectMain). Give it the two streams of the
 * link's socket; it reads the frames the app sends (the layout of oaf.datahub.protocol.PackageUtils: 04 04 04, 00,
 * version, length, 00, type, command, value, 03, CRC16) and answers each with a frame of the same command
 * whose value is a status ("00" done) and the fields as TLV (field n under DF0n), as oaf.datahub.DatahubInit reads
 * them. It presents the StandInCard's card and serial, keeps the working keys the app loads (each checked against
 * its check value), and computes the PIN block, the track encryption and the MAC with ReaderCrypto, the chip data
 * with ChipData.
 */
public class K205Reader {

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

    /** Serves the link; returns what stops it. */
    public Runnable start() {
        return ReaderLink.serve("K205Reader", fromApp, toApp, this::frames);
    }

    /** Answers the whole frames at the start of data; returns the bytes used. */
    private int frames(byte[] data, OutputStream toApp) throws IOException {
        int at = 0;
        while (true) {
            while (at + 3 <= data.length && !(data[at] == 0x04 && data[at + 1] == 0x04 && data[at + 2] == 0x04)) {
                at++;
            }
            if (data.length - at < 12) {
                return at;
            }
            int length = 12 + (((data[at + 6] & 0xFF) << 8) | (data[at + 7] & 0xFF)) - 4 + 3;
            if (data.length - at < length) {
                return at;
            }
            byte[] frame = Arrays.copyOfRange(data, at, at + length);
            at += length;
            int cmd = ((frame[10] & 0xFF) << 8) | (frame[11] & 0xFF);
            byte[] value = Arrays.copyOfRange(frame, 12, frame.length - 3);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            boolean crcRight = Arrays.equals(CRC16.Crc16CCITT(frame, 3, frame.length - 2),
                    Arrays.copyOfRange(frame, frame.length - 2, frame.length));
            String status = crcRight ? answer(cmd, value, reply) : "05";
            send(frame, status, reply.toByteArray());
        }
    }

    private void send(byte[] request, String status, byte[] fields) throws IOException {
        byte[] value = Arrays.copyOf(status.getBytes(StandardCharsets.US_ASCII), 2 + fields.length);
        System.arraycopy(fields, 0, value, 2, fields.length);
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
        System.arraycopy(CRC16.Crc16CCITT(frame, 3, 13 + value.length), 0, frame, 13 + value.length, 2);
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
                    if (!ReaderCrypto.checks(key, check)) {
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
                field(fields, 1, ReaderCrypto.ecbMac(macKey, Arrays.copyOfRange(value, 4, value.length)));
                return "00";
            case 0xF1DE: // field 59 terminal data, with the factor sent
                if (macKey == null) {
                    return "01";
                }
                String factor = new String(value, StandardCharsets.US_ASCII);
                String cipher = new String(ReaderCrypto.ecbMac(macKey,
                        (factor + StandInCard.serial()).getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII);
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
                field(fields, 3, ChipData.pack(ChipData.read(Long.parseLong(ReaderCrypto.hex(Arrays.copyOf(value, 6))),
                        ++counter)));
                text(fields, 4, encryptTrack(StandInCard.track2()));
                field(fields, 5, value[9] == 1 && !StandInCard.pin().isEmpty() ? pinBlock(pan)
                        : ReaderCrypto.hex("FFFFFFFFFFFFFFFF"));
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

    private byte[] pinBlock(String pan) {
        return ReaderCrypto.pinBlock(pinKey, StandInCard.pin(), pan);
    }

    private String encryptTrack(String track) {
        return ReaderCrypto.hex(ReaderCrypto.encryptTrack(trackKey, track));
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
}
