// Stand-in for the MF mpos SDK's Controler (MP60/MP63 readers): the static calls MfPosAdapter makes, answered as the
// reader would. The link is an RFCOMM socket to the address the app gives; the card and serial number are
// StandInCard's; the working keys the app loads are kept, and the PIN block (ANSI X9.8), the encrypted tracks and the
// MAC (ANSI X9.19) are computed with them. The reader has a keypad: the card holder's PIN is StandInCard.pin().
// disconnectPos ends the reader's session only (the adapter calls it after each card read, then asks for the MAC
// and the PIN); the link closes with connectPos to another address or Destory.
package com.mf.mpos.pub;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.IccData;
import standin.ReaderCrypto;
import standin.ReaderLink;
import standin.StandInCard;

public class Controler {

    private static Context context;
    private static BluetoothSocket socket;
    private static byte[] pinKey;
    private static byte[] macKey;
    private static byte[] trackKey;
    private static String datetime;

    public static void Init(Context ctx, CommEnum.CONNECTMODE mode, int factoryId) {
        context = ctx;
    }

    public static synchronized ConnectPosResult connectPos(String mac) {
        ConnectPosResult r = new ConnectPosResult();
        ReaderLink.close(socket);
        try {
            socket = ReaderLink.open(mac);
            r.bConnected = true;
        } catch (Exception e) {
            socket = null;
            r.bConnected = false;
        }
        return r;
    }

    public static synchronized boolean posConnected() {
        return socket != null && socket.isConnected();
    }

    /** Back to the reader's idle screen. */
    public static void ResetPos() {
    }

    public static ReadPosInfoResult ReadPosInfo2() {
        ReadPosInfoResult r = new ReadPosInfoResult();
        r.commResult = posConnected() ? CommEnum.COMMRET.NOERROR : CommEnum.COMMRET.NOTCONNECT;
        if (r.commResult == CommEnum.COMMRET.NOERROR) {
            r.sn = StandInCard.serial();
        }
        return r;
    }

    /**
     * DOUBLEMAG: the PIN, MAC and track keys in that order. Three blocks of 20 bytes are keys of 16 bytes, each with
     * its 4-byte check value (checked); otherwise the PIN key is the first 16 bytes, the track key the last 16 and
     * the MAC key what lies between (its first 16 bytes are the X9.19 key pair).
     */
    public static synchronized LoadWorkKeyResult LoadWorkKey(CommEnum.KEYINDEX index, CommEnum.WORKKEYTYPE type,
                                                             byte[] key, int len) {
        LoadWorkKeyResult r = new LoadWorkKeyResult();
        r.commResult = posConnected() ? CommEnum.COMMRET.NOERROR : CommEnum.COMMRET.NOTCONNECT;
        if (r.commResult != CommEnum.COMMRET.NOERROR) {
            return r;
        }
        byte[] k = Arrays.copyOf(key, len);
        byte[] p, m, t;
        if (len == 60) {
            p = Arrays.copyOfRange(k, 0, 16);
            m = Arrays.copyOfRange(k, 20, 36);
            t = Arrays.copyOfRange(k, 40, 56);
            if (!ReaderCrypto.checks(p, Arrays.copyOfRange(k, 16, 20)) || !ReaderCrypto.checks(m, Arrays.copyOfRange(k, 36, 40))
                    || !ReaderCrypto.checks(t, Arrays.copyOfRange(k, 56, 60))) {
                r.loadResult = false;
                return r;
            }
        } else if (len >= 48) {
            p = Arrays.copyOfRange(k, 0, 16);
            m = Arrays.copyOfRange(k, 16, 32);
            t = Arrays.copyOfRange(k, len - 16, len);
        } else {
            r.loadResult = false;
            return r;
        }
        pinKey = p;
        macKey = m;
        trackKey = t;
        r.loadResult = true;
        return r;
    }

    public static void SetDatetime(String yyyyMMddHHmmss, int timeoutMs) {
        datetime = yyyyMMddHHmmss;
    }

    /** The card is presented at once: StandInCard's, read as its type says; the PIN is entered on the keypad. */
    public static synchronized ReadCardResult ReadCard(ReadCardParam param) {
        ReadCardResult r = new ReadCardResult();
        if (!posConnected()) {
            r.commResult = CommEnum.COMMRET.NOTCONNECT;
            return r;
        }
        r.commResult = CommEnum.COMMRET.NOERROR;
        if (trackKey == null || (param.isPinInput() && pinKey == null)) {
            r.cardType = 5;
            return r;
        }
        String type = StandInCard.type();
        r.pan = StandInCard.pan();
        r.track2 = ReaderCrypto.hex(ReaderCrypto.encryptTrack(trackKey, StandInCard.track2()));
        if ("MAG".equalsIgnoreCase(type)) {
            r.cardType = 1;
        } else {
            r.cardType = "NFC".equalsIgnoreCase(type) ? 3 : 2;
            long amount = param.getTransType() == CommEnum.TRANSTYPE.FUNC_BALANCE ? 0 : param.getAmount();
            r.icData = IccData.field55(amount, trackKey);
            r.pansn = StandInCard.sequence();
        }
        if (param.isPinInput()) {
            r.pinblock = ReaderCrypto.hex(ReaderCrypto.pinBlock(pinKey, StandInCard.pin(), r.pan));
        }
        return r;
    }

    /** Ends a pending exchange; the stand-in has none in flight. */
    public static void CancelComm() {
    }

    /** ANSI X9.19 MAC of data[0..len) (zero-padded): DES-CBC under the left key, the last block through right, left. */
    public static synchronized CalMacResult CalMac(CommEnum.MACALG alg, byte[] data, int len) {
        CalMacResult r = new CalMacResult();
        r.commResult = posConnected() ? CommEnum.COMMRET.NOERROR : CommEnum.COMMRET.NOTCONNECT;
        if (r.commResult != CommEnum.COMMRET.NOERROR || macKey == null) {
            return r;
        }
        byte[] left = Arrays.copyOfRange(macKey, 0, 8);
        byte[] right = Arrays.copyOfRange(macKey, 8, 16);
        byte[] d = Arrays.copyOf(data, ((len + 7) / 8) * 8);
        byte[] v = new byte[8];
        for (int i = 0; i < d.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                v[j] ^= d[i + j];
            }
            v = des(left, v, true);
        }
        v = des(left, des(right, v, false), true);
        r.macvalue = v;
        return r;
    }

    /** The card holder enters StandInCard.pin() on the keypad; the block is bound to pan. */
    public static synchronized InputPinResult InputPin(byte maxLen, byte timeoutSec, String pan) {
        InputPinResult r = new InputPinResult();
        r.commResult = posConnected() ? CommEnum.COMMRET.NOERROR : CommEnum.COMMRET.NOTCONNECT;
        if (r.commResult != CommEnum.COMMRET.NOERROR) {
            return r;
        }
        String pin = StandInCard.pin();
        if (pinKey == null || pin.length() > maxLen) {
            r.keyType = CommEnum.POSKEYTYPE.CANCEL;
            return r;
        }
        r.keyType = CommEnum.POSKEYTYPE.OK;
        r.pinBlock = ReaderCrypto.pinBlock(pinKey, pin, pan);
        return r;
    }

    /** Ends the reader's session: back to its idle screen. */
    public static synchronized void disconnectPos() {
    }

    public static synchronized void Destory() {
        ReaderLink.close(socket);
        socket = null;
        pinKey = null;
        macKey = null;
        trackKey = null;
        context = null;
    }

    private static byte[] des(byte[] key, byte[] block, boolean encrypt) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            return c.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
