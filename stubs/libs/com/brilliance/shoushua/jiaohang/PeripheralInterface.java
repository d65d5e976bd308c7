// Stand-in for the Brilliance "jiaohang" SDK's PeripheralInterface (BC003, F80 readers): the calls
// XinChenPosAdapter makes, answered as the reader would through their PeripheralCallback. The link is an RFCOMM
// socket to the address the app gives; the card and serial number are StandInCard's; the working keys the app
// loads are kept (hex; a key followed by its 4-byte check value is checked), and the PIN block (ANSI X9.8), the
// encrypted tracks and the MAC (bank-card ECB) are computed with them. The reader takes the card holder's PIN on its
// keypad when it reads a card (StandInCard.pin()).
package com.brilliance.shoushua.jiaohang;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import standin.IccData;
import standin.ReaderCrypto;
import standin.ReaderLink;
import standin.StandInCard;

public class PeripheralInterface {

    private final Context context;
    private PeripheralCallback status;
    private BluetoothSocket socket;
    private byte[] desKey;
    private byte[] pinKey;
    private byte[] macKey;

    PeripheralInterface(Context context) {
        this.context = context;
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /** Status of the link: onSuccess when connected, onFail with code 0 (not connected) or 8 (disconnected). */
    public void listenDeviceStatus(PeripheralCallback callback) {
        status = callback;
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
        if (status != null) {
            if (ok) {
                status.onSuccess(new Bundle());
            } else {
                status.onFail(fail(0, "连接失败"));
            }
        }
    }

    public void disConnectDevice() {
        boolean was;
        synchronized (this) {
            was = socket != null;
            ReaderLink.close(socket);
            socket = null;
        }
        if (was && status != null) {
            status.onFail(fail(8, "设备已断开"));
        }
    }

    public void getTerminalInfo(PeripheralCallback cb, int timeoutMs) {
        cb.beforeSend();
        if (!isConnected()) {
            cb.onFail(fail(0, "设备未连接"));
            return;
        }
        Bundle b = new Bundle();
        b.putString("serial", StandInCard.serial());
        cb.onSuccess(b);
    }

    /** Loads the data, PIN and MAC keys; "data" holds their check values. */
    public void loadWorkKey(int keyType, String des, String pin, String mac, PeripheralCallback cb, int timeoutMs) {
        cb.beforeSend();
        if (!isConnected()) {
            cb.onFail(fail(0, "设备未连接"));
            return;
        }
        byte[] d = key(des), p = key(pin), m = key(mac);
        if (d == null || p == null || m == null) {
            cb.onFail(fail(3, "密钥校验失败"));
            return;
        }
        desKey = d;
        pinKey = p;
        macKey = m;
        Bundle b = new Bundle();
        b.putString("data", ReaderCrypto.hex(ReaderCrypto.kcv(d)) + ReaderCrypto.hex(ReaderCrypto.kcv(p))
                + ReaderCrypto.hex(ReaderCrypto.kcv(m)));
        cb.onSuccess(b);
    }

    /** A key of 8 or 16 bytes in hex, or one followed by its check value; null when it does not pass. */
    private static byte[] key(String hex) {
        try {
            return ReaderCrypto.key(hex);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reads StandInCard's card for amount (fen) at dateTime (yyMMddHHmmss); mode 0x00 is a sale, 0x31 a balance
     * query. readMode is "02" magnetic, "05" IC, "07" contactless.
     */
    public void readCardInfo(byte timeout, String amount, String dateTime, byte mode, PeripheralCallback cb, int timeoutMs) {
        cb.beforeSend();
        if (!isConnected()) {
            cb.onFail(fail(0, "设备未连接"));
            return;
        }
        if (desKey == null || pinKey == null) {
            cb.onFail(fail(3, "未加载工作密钥"));
            return;
        }
        String type = StandInCard.type();
        String pan = StandInCard.pan();
        long fen = mode == 0x31 || !amount.matches("\\d+") ? 0 : Long.parseLong(amount);
        Bundle b = new Bundle();
        b.putString("readMode", "MAG".equalsIgnoreCase(type) ? "02" : "NFC".equalsIgnoreCase(type) ? "07" : "05");
        b.putString("transDate", dateTime.substring(0, 6));
        b.putString("transTime", dateTime.substring(6));
        b.putString("transAmount", String.format("%012d", fen));
        b.putString("cardNum", pan);
        b.putString("expDate", StandInCard.expiry());
        b.putString("encyTrack2", ReaderCrypto.hex(ReaderCrypto.encryptTrack(desKey, StandInCard.track2())));
        b.putString("encyTrack3", "");
        if (!"MAG".equalsIgnoreCase(type)) {
            b.putString("arpc", IccData.field55(fen, desKey));
            b.putString("cardSn", StandInCard.sequence());
        }
        b.putString("encryptPin", ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, StandInCard.pin(), pan)));
        JSONObject json = new JSONObject();
        try {
            for (String k : b.keySet()) {
                json.put(k, b.getString(k));
            }
        } catch (Exception ignored) {
        }
        b.putString("response", json.toString());
        cb.onSuccess(b);
    }

    public void cancelOperation() {
    }

    /** The MAC (bank-card ECB) of data under the MAC key; "data" holds its 8 characters. */
    public void calculateMac(int keyIndex, byte[] data, PeripheralCallback cb, int timeoutMs) {
        cb.beforeSend();
        if (!isConnected() || macKey == null) {
            cb.onFail(fail(0, "设备未连接"));
            return;
        }
        Bundle b = new Bundle();
        b.putString("data", new String(ReaderCrypto.ecbMac(macKey, data), StandardCharsets.US_ASCII));
        cb.onSuccess(b);
    }

    /** The PIN block of pin bound to pan, encrypted with the PIN key; "data" holds it in hex. */
    public void calculatePinBlock(String pan, String keyIndex, String pin, String random, int mode, PeripheralCallback cb,
                                  int timeoutMs) {
        cb.beforeSend();
        if (!isConnected() || pinKey == null) {
            cb.onFail(fail(0, "设备未连接"));
            return;
        }
        if (pin == null || !pin.matches("\\d{4,12}")) {
            cb.onFail(fail(4, "密码格式错误"));
            return;
        }
        Bundle b = new Bundle();
        b.putString("data", ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, pin, pan)));
        cb.onSuccess(b);
    }

    private static Bundle fail(int code, String message) {
        Bundle b = new Bundle();
        b.putInt("code", code);
        b.putString("message", message);
        return b;
    }
}
