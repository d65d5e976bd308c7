// Stand-in for the WHTY tymposapi DeviceApi (TY711, SR50F, QR10, MP46, MP36 readers): the calls Ty711PosAdapter
// makes, answered as the reader would and reported to the IDeviceDelegate. The link is an RFCOMM socket to the
// address the app gives; the card and serial number are StandInCard's; the working keys the app loads are kept
// (hex; a key with its 4-byte check value is checked), and the PIN block (ANSI X9.8), the encrypted track and the
// MAC (bank-card ECB) are computed with them. The reader asks for the PIN on its keypad when it reads a card.
package com.whty.tymposapi;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import standin.IccData;
import standin.ReaderCrypto;
import standin.ReaderLink;
import standin.StandInCard;

public class DeviceApi {

    private final Context context;
    private IDeviceDelegate delegate;
    private BluetoothSocket socket;
    private byte[] desKey;
    private byte[] pinKey;
    private byte[] macKey;
    private String pan;
    private String lastRandom;

    public DeviceApi(Context context) {
        this.context = context;
    }

    public void setDelegate(IDeviceDelegate delegate) {
        this.delegate = delegate;
    }

    /** The reader's link type: the stand-in knows "BlueToothDevice" only. */
    public boolean initDevice(String type) {
        return "BlueToothDevice".equals(type);
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public void connectDevice(String mac) {
        boolean ok;
        synchronized (this) {
            ReaderLink.close(socket);
            try {
                socket = ReaderLink.open(mac);
                ok = true;
            } catch (Exception e) {
                socket = null;
                ok = false;
            }
        }
        if (delegate != null) {
            delegate.onConnectedDevice(ok);
        }
    }

    public String getDeviceSN() {
        return isConnected() ? StandInCard.serial() : null;
    }

    /** Loads the data, PIN and MAC keys; one result per key. */
    public boolean[] updateWorkingKey(String des, String pin, String mac) {
        boolean[] res = new boolean[3];
        if (isConnected()) {
            byte[] d = key(des), p = key(pin), m = key(mac);
            res[0] = d != null;
            res[1] = p != null;
            res[2] = m != null;
            if (res[0] && res[1] && res[2]) {
                desKey = d;
                pinKey = p;
                macKey = m;
            }
        }
        if (delegate != null) {
            delegate.onUpdateWorkingKey(res);
        }
        return res;
    }

    /** A key of 8 or 16 bytes in hex, or one followed by its check value; null when it does not pass. */
    private static byte[] key(String hex) {
        try {
            return ReaderCrypto.key(hex);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Reads StandInCard's card (amount in fen, time yyMMddHHmmss); the result goes to onReadCard too. */
    public HashMap<String, String> readCard(String amount, String time, byte type, byte timeout, byte mode) {
        HashMap<String, String> ret = new HashMap<>();
        if (!isConnected()) {
            ret.put("errorCode", "800F");
        } else if (desKey == null || pinKey == null) {
            ret.put("errorCode", "6985");
        } else {
            if (delegate != null) {
                delegate.onWaitingcard();
            }
            String cardType = StandInCard.type();
            pan = StandInCard.pan();
            ret.put("errorCode", "9000");
            ret.put("cardNumber", pan);
            ret.put("encTrack2Ex", ReaderCrypto.hex(ReaderCrypto.encryptTrack(desKey, StandInCard.track2())));
            if ("MAG".equalsIgnoreCase(cardType)) {
                ret.put("cardType", "00");
            } else {
                ret.put("cardType", "NFC".equalsIgnoreCase(cardType) ? "02" : "01");
                ret.put("icData", IccData.field55(amount.matches("\\d+") ? Long.parseLong(amount) : 0, desKey));
                ret.put("cardSeqNum", StandInCard.sequence());
            }
            ret.put("pin", ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, StandInCard.pin(), pan)));
        }
        if (delegate != null) {
            delegate.onReadCard(ret);
        }
        return ret;
    }

    /** As readCard; the QR10 shows qrText as a code on its screen meanwhile. */
    public HashMap<String, String> readCardWithQRCode(String amount, String time, byte type, byte timeout,
                                                      String qrText, byte mode) {
        return readCard(amount, time, type, timeout, mode);
    }

    public void cancel() {
    }

    /** Field 59: the reader's serial number and the random of its last PIN block, as TLV in hex. */
    public String getIso8583Feild59() {
        if (!isConnected()) {
            return null;
        }
        String sn = ReaderCrypto.hex(StandInCard.serial().getBytes(StandardCharsets.US_ASCII));
        String random = lastRandom != null ? lastRandom : ReaderCrypto.randomHex(4);
        return "01" + String.format("%02X", sn.length() / 2) + sn + "02" + String.format("%02X", random.length() / 2) + random;
    }

    /** The MAC (bank-card ECB) of data under the MAC key: its 8 characters. */
    public String getMacWithMKIndex(int index, byte[] data) {
        if (!isConnected() || macKey == null) {
            return null;
        }
        byte[] mac = ReaderCrypto.ecbMac(macKey, data);
        if (delegate != null) {
            delegate.onGetMacWithMKIndex(mac);
        }
        return new String(mac, StandardCharsets.US_ASCII);
    }

    /** The PIN the app took, as an encrypted block bound to the last card read. */
    public HashMap<String, String> getEncPinblock(String pin, byte type) {
        HashMap<String, String> ret = new HashMap<>();
        if (!isConnected() || pinKey == null || pin == null || !pin.matches("\\d{4,12}")) {
            ret.put("pinErrorCode", "0013");
            return ret;
        }
        lastRandom = ReaderCrypto.randomHex(4);
        ret.put("pinErrorCode", "9000");
        ret.put("encPinblock", ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, pin, pan)));
        ret.put("generalRandom", lastRandom);
        return ret;
    }

    /** Ends the trade on the reader's screen. */
    public void confirmTransaction() {
    }

    public void disconnectDevice() {
        boolean was;
        synchronized (this) {
            was = socket != null;
            ReaderLink.close(socket);
            socket = null;
        }
        if (was && delegate != null) {
            delegate.onDisconnectedDevice(true);
        }
    }
}
