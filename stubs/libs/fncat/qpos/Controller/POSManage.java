// Stand-in for the UPOS QPOS SDK's POSManage: the calls UPosAdapter makes, answered as the reader would. The link
// is an RFCOMM socket to the address the app gives; the card, its PIN (typed on the reader's keypad) and the
// serial number are StandInCard's. doSignIn keeps the data, PIN and MAC keys it is given (one after the other, in
// hex); a trade computes the PIN block (ANSI X9.8), the encrypted track and the MAC (bank-card
// ECB) of the MAC data the app passes, with those keys.
package fncat.qpos.Controller;

import android.bluetooth.BluetoothSocket;

import java.nio.charset.StandardCharsets;

import standin.IccData;
import standin.ReaderCrypto;
import standin.ReaderLink;
import standin.StandInCard;

public class POSManage {

    private static POSManage instance;

    private int reader;
    private boolean debug;
    private BluetoothSocket socket;
    private byte[] desKey;
    private byte[] dataKey;
    private byte[] pinKey;
    private byte[] macKey;
    private String amount;
    private String macData;
    private boolean traded;
    private boolean cancelled;
    private String cardInfo;
    private String cardPwd;
    private String macString;
    private String pbocMessage;

    private POSManage(int reader) {
        this.reader = reader;
    }

    public static synchronized POSManage getInstance(int reader) {
        if (instance == null) {
            instance = new POSManage(reader);
        }
        return instance;
    }

    public void changeReader(int reader) {
        this.reader = reader;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /** Connects to the reader at address; true when the link is up. */
    public synchronized boolean SetBlueToothAddress(String address) {
        ReaderLink.close(socket);
        try {
            socket = ReaderLink.open(address);
            return true;
        } catch (Exception e) {
            socket = null;
            return false;
        }
    }

    /** The key the sign-in keys travel under; the stand-in keeps it and takes the sign-in keys as they come. */
    public void setDesKey(byte[] key) {
        desKey = key;
    }

    /**
     * Loads the data, PIN and MAC keys (hex, one after the other); 0 when done. Keys with their check values: the
     * data and PIN keys 16 bytes + 4, the MAC key what follows (8 or 16 bytes + 4), each check value checked; keys
     * without: three of equal length.
     */
    public synchronized int doSignIn(String keys) {
        if (!isConnected()) {
            return -1;
        }
        if (keys == null || !keys.matches("[0-9A-Fa-f]+")) {
            return 1;
        }
        byte[] d, p, m;
        int n = keys.length();
        int k = n == 104 || n == 120 ? 40 : n / 3;
        try {
            d = ReaderCrypto.key(keys.substring(0, k));
            p = ReaderCrypto.key(keys.substring(k, 2 * k));
            m = ReaderCrypto.key(keys.substring(2 * k));
        } catch (IllegalArgumentException e) {
            return 2;
        }
        dataKey = d;
        pinKey = p;
        macKey = m;
        return 0;
    }

    /** Starts a trade of amount (fen; "" for a balance query); macData is what the reader MACs. 0 when started. */
    public synchronized int doTradeUnit(String amount, int mode, String random, String macData, int timeoutSec) {
        if (!isConnected()) {
            return -1;
        }
        if (dataKey == null) {
            return 3;
        }
        this.amount = amount;
        this.macData = macData;
        traded = true;
        cancelled = false;
        cardInfo = null;
        cardPwd = null;
        macString = null;
        pbocMessage = null;
        return 0;
    }

    /**
     * Waits for the card holder: StandInCard's card is presented and its PIN typed. 0 when the trade is done.
     * The card info is the card number; the PBOC message is "0000" for a magnetic card, else the length of the
     * IC data (4 hex digits), the IC data, the 6-digit date and the 2-digit card sequence number.
     */
    public synchronized int waitUser(int timeoutSec) {
        if (!traded || !isConnected()) {
            return -1;
        }
        traded = false;
        if (cancelled) {
            return 2;
        }
        String pan = StandInCard.pan();
        cardInfo = pan;
        cardPwd = ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, StandInCard.pin(), pan));
        if (macData != null && macData.matches("[0-9A-Fa-f]+")) {
            byte[] mac = ReaderCrypto.ecbMac(macKey, ReaderCrypto.hex(macData));
            macString = ReaderCrypto.hex(mac);
        } else {
            macString = "";
        }
        if ("MAG".equalsIgnoreCase(StandInCard.type())) {
            pbocMessage = "0000";
        } else {
            long fen = amount != null && amount.matches("\\d+") ? Long.parseLong(amount) : 0;
            String ic = IccData.field55(fen, dataKey);
            String seq = StandInCard.sequence();
            seq = seq.length() > 2 ? seq.substring(seq.length() - 2) : seq;
            pbocMessage = String.format("%04X", ic.length() / 2) + ic
                    + new java.text.SimpleDateFormat("yyMMdd", java.util.Locale.US).format(new java.util.Date()) + seq;
        }
        return 0;
    }

    public String getTradeResultCardInfo() {
        return cardInfo;
    }

    public String getTradeResultCardPwd() {
        return cardPwd;
    }

    /** The MAC's characters, in hex. */
    public String getTradeResultMacString() {
        return macString;
    }

    public String getPBOCTradeMessage() {
        return pbocMessage;
    }

    /** Gives the running trade up. */
    public synchronized void giveup() {
        cancelled = true;
    }

    public synchronized void Destroy() {
        ReaderLink.close(socket);
        socket = null;
        dataKey = null;
        pinKey = null;
        macKey = null;
        instance = null;
    }

    /** Reads the reader's ids; 0 when read. */
    public int doGetTerminalID() {
        return isConnected() ? 0 : -1;
    }

    /** The PSAM's terminal id. */
    public String getTerminalIDTid() {
        return isConnected() ? ReaderCrypto.hex(StandInCard.serial().getBytes(StandardCharsets.US_ASCII)) : null;
    }

    /** The reader's serial number. */
    public String getTerminalIDPid() {
        return isConnected() ? StandInCard.serial() : null;
    }
}
