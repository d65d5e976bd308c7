/*
 * Turns the audio reader's CSwiper callbacks into IPosCommonListener events. A decoded card is
 * packed into a SwipeCardInfo for onSwipeCardData, and plugging or unplugging the reader becomes
 * onConnectedDevice(true or false). Decode errors, reader errors, timeouts and a missing reader
 * each become onPosCommonError with a fixed code, and waiting for a swipe becomes onWaitingCard.
 * The common listener is set once in the constructor, and every forwarding callback checks it for
 * null first, so an instance without a listener only logs. The remaining callbacks only log.
 */
package com.talnevel.poslib.listener;

import android.util.Log;

import com.draromex.android.ftf.Util;
import com.draromex.cswiper4.CSwiperStateChangedListener;
import com.draromex.cswiper4.DecodeResult;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosCommonEventConstant;
import com.talnevel.poslib.data.SwipeCardInfo;

/**
 * Bridges the itron audio reader's (CSwiper) callbacks to IPosCommonListener, as I21BPosListener
 * does for the Bluetooth reader: a read card becomes onSwipeCardData, a plugged or pulled reader
 * onConnectedDevice, failures onPosCommonError.
 */
public class ItronAudioPosListener implements CSwiperStateChangedListener {

    private static final String TAG = "ItronAudioPosListener";

    private IPosCommonListener mCommonListener;

    public ItronAudioPosListener(IPosCommonListener listener) {
        this.mCommonListener = listener;
    }

    @Override
    public void EmvOperationWaitiing() {
        Log.d(TAG, "EmvOperationWaitiing");
    }

    @Override
    public void onCardSwipeDetected() {
        Log.d(TAG, "onCardSwipeDetected");
    }

    @Override
    public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
                                  int track2Length, int track3Length, String randomNumber, String maskedPAN,
                                  String pan, String expiryDate, String cardHolderName, String mac, int cardType,
                                  byte[] cardSeriNo, byte[] ic55Data) {
        Log.d(TAG, "onDecodeCompleted: cardType = " + cardType);
        // Without a listener the decoded data is dropped and no SwipeCardInfo is built.
        if (mCommonListener == null) {
            return;
        }
        SwipeCardInfo info = new SwipeCardInfo();
        // The reader reports 1 for an IC card; the common layer counts 0 as IC and 1 as magnetic.
        info.setCardType(cardType == 0x01 ? 0 : 1);
        info.setCardNumber(maskedPAN);
        // The random number, when present, is appended to the encrypted tracks so the receiver
        // gets both in one string; a null random number adds nothing rather than the text "null".
        info.setEncTrack2(encTracks + (randomNumber == null ? "" : randomNumber));
        // Field 55 data and the card sequence number are set only for an IC card (cardType 1);
        // each is hex-encoded, and is left unset when the reader passes null.
        if (cardType == 0x01) {
            if (ic55Data != null) {
                info.setIcData(Util.BinToHex(ic55Data, 0, ic55Data.length));
            }
            if (cardSeriNo != null) {
                info.setCardSeqNum(Util.BinToHex(cardSeriNo, 0, cardSeriNo.length));
            }
        }
        mCommonListener.onSwipeCardData(info);
    }

    @Override
    public void onDecodeError(DecodeResult decodeResult) {
        Log.e(TAG, "onDecodeError: " + decodeResult);
        if (mCommonListener != null) {
            // Every decode failure maps to the same swipe error code; the DecodeResult detail goes
            // only to the log.
            mCommonListener.onPosCommonError(PosCommonEventConstant.ERROR_SWIPE_CARD, "刷卡失败");
        }
    }

    @Override
    public void onDecodingStart() {
        Log.d(TAG, "onDecodingStart");
    }

    @Override
    public void onDevicePlugged() {
        Log.d(TAG, "onDevicePlugged");
        if (mCommonListener != null) {
            mCommonListener.onConnectedDevice(true);
        }
    }

    @Override
    public void onDeviceUnplugged() {
        Log.d(TAG, "onDeviceUnplugged");
        if (mCommonListener != null) {
            mCommonListener.onConnectedDevice(false);
        }
    }

    @Override
    public void onError(int errcode, String msg) {
        Log.e(TAG, "onError: code = " + errcode + " msg = " + msg);
        if (mCommonListener != null) {
            // The reader's own error code is logged but not passed on; only its message reaches
            // the listener, under ERROR_RETURN_MSG.
            mCommonListener.onPosCommonError(PosCommonEventConstant.ERROR_RETURN_MSG, msg);
        }
    }

    @Override
    public void onICResponse(int retcode, byte[] ncapdu, byte[] valapdu) {
        Log.d(TAG, "onICResponse: " + retcode);
    }

    @Override
    public void onInterrupted() {
        Log.d(TAG, "onInterrupted");
    }

    @Override
    public void onNoDeviceDetected() {
        Log.e(TAG, "onNoDeviceDetected");
        if (mCommonListener != null) {
            mCommonListener.onPosCommonError(PosCommonEventConstant.ERROR_CONNECT_ERROR, "未检测到刷卡器");
        }
    }

    @Override
    public void onTimeout() {
        Log.e(TAG, "onTimeout");
        if (mCommonListener != null) {
            // A timeout uses the same ERROR_RETURN_MSG code as onError, so the receiver can tell
            // the two apart only by the message.
            mCommonListener.onPosCommonError(PosCommonEventConstant.ERROR_RETURN_MSG, "设备操作超时");
        }
    }

    @Override
    public void onWaitingForCardSwipe() {
        Log.d(TAG, "onWaitingForCardSwipe");
        if (mCommonListener != null) {
            mCommonListener.onWaitingCard();
        }
    }

    @Override
    public void onWaitingForDevice() {
        Log.d(TAG, "onWaitingForDevice");
    }
}
