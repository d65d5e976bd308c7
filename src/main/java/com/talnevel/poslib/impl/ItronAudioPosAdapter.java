/*
 * Drives an audio-jack card reader through CSwiper, created in initPos, and passes results to the
 * IPosCommonListener given there. initPos registers the SDK's service receiver and destorySDK
 * unregisters it and deletes the swiper, so the two calls must be paired. swipeCard starts an EMV
 * read and keeps the KSN and PAN from the reply. encPin then builds and enciphers the PIN block
 * with I21BPosAdapter's static helpers and has the reader process it through transPin.
 */
package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.draromex.android.ftf.Util;
import com.draromex.cswiper4.CSwiper;
import com.draromex.cswiper4.CSwiperStateChangedListener;
import com.draromex.protol.android.CommandReturn;
import com.draromex.protol.android.TransactionDateTime;
import com.draromex.protol.android.TransactionInfo;
import com.draromex.protol.android.TransationCurrencyCode;
import com.draromex.protol.android.TransationNum;
import com.draromex.protol.android.TransationTime;
import com.draromex.protol.android.TransationType;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.listener.ItronAudioPosListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 音频支付设备
 */

public class ItronAudioPosAdapter implements IPosCommonController {

    private static final String TAG = "ItronAudioPosAdapter";

    private Context mContext;
    private CSwiper mPosController;
    private CSwiperStateChangedListener mItronPosListener;

    private IPosCommonListener mPosListener;
    /** The reader's KSN and the card's PAN block, from the last card read (for the PIN). */
    private String ksn;
    private String pan;
    /** Transaction sequence number sent with each swipe. */
    private static int sTransSeq = 0;

    @Override
    public boolean initPos(Context pContext, PosInfo pPosInfo, IPosCommonListener pPosCommonListener) {
        mPosListener = pPosCommonListener;
        mContext = pContext;
        mItronPosListener = new ItronAudioPosListener(pPosCommonListener);
        mPosController = CSwiper.GetInstance(pContext, mItronPosListener);
        // Must be balanced by unregisterServiceReceiver in destorySDK.
        mPosController.registerServiceReceiver();
        return true;
    }

    @Override
    public boolean isConnected() {
        if (mPosController == null) {
            return false;
        }
        return mPosController.isDevicePresent();
    }

    @Override
    public void matchScanBtDeviceByName(Context pContext, String pName) {

    }

    @Override
    public void searchBtDevice(Context pContext) {

    }

    @Override
    public void stopSearchDevice() {

    }

    @Override
    public void connectDevice(String pAddress) {

    }

    @Override
    public void connectDevice(BluetoothDevice pDevice) {

    }

    @Override
    public void getDeviceId() {
        if (mPosController == null || mPosListener == null) {
            return;
        }
        // A missing reader is reported as error 100 before any KSN read.
        if (!mPosController.isDevicePresent()) {
            mPosListener.onPosCommonError(100, "设备断开连接");
            return;
        }
        String ksn = mPosController.getKSN();
        // An empty or all-zero KSN is passed on as a null device ID, not as an error.
        if (!TextUtils.isEmpty(ksn) && !isAllZero(ksn)) {
            mPosListener.getDeviceId(ksn);
        } else {
            mPosListener.getDeviceId(null);
        }
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        if (mPosController == null || mPosListener == null) {
            return;
        }
        // loadWorkingKey's boolean is reported as it is; the keys arrive as hex and go in PIN,
        // MAC, DES order.
        mPosListener.updateWorkingKeyResult(mPosController.loadWorkingKey(Util.HexToBin(pinKey), Util.HexToBin(macKey), Util.HexToBin(desKey)));
    }

    @Override
    public void swipeCard(String pTransAmt) {
        if (mPosController == null || mPosListener == null) {
            return;
        }

        TransactionInfo ti = new TransactionInfo();

        // One Date is formatted for both fields, so the date and time come from the same instant
        // and cannot straddle midnight.
        Date now = new Date();
        TransactionDateTime dt = new TransactionDateTime();
        dt.setDateTime(new SimpleDateFormat("yyMMdd", Locale.US).format(now));
        TransationTime tt = new TransationTime();
        tt.setTime(new SimpleDateFormat("HHmmss", Locale.US).format(now));
        TransationCurrencyCode cc = new TransationCurrencyCode();
        cc.setCode("0156");
        TransationNum tn = new TransationNum();
        // Keeps the sequence within 1 to 99999999 so it fits eight digits: 0 becomes 1, 41 becomes
        // 42 (sent as "00000042"), and 99999999 becomes 0 + 1 = 1.
        sTransSeq = sTransSeq % 99999999 + 1;
        tn.setNum(String.format(Locale.US, "%08d", sTransSeq));
        TransationType tt1 = new TransationType();
        tt1.setType("00");


        ti.setDateTime(dt);
        ti.setCurrencyCode(cc);
        ti.setNum(tn);
        ti.setTime(tt);
        ti.setType(tt1);

//        当bit0为1时，支持国密算法，此时不支持JCB卡及银联卡
        //当bit1为1时，选择最小PIN长度为6，否则为4
        //当bit2为1时，表示进行DES加密，否则为TripleDES加密
        //当bit3置1时，则允许输入超过5次的PIN，否则最多输入5次PIN
        String byte0 = "10001110";
        int flag0 = Util.binaryStr2Byte(byte0);
        // Blocks for the read with timeout argument 50. This method sends no callback itself; it
        // keeps ksn and pan only when the reply has both, otherwise the earlier values stay.
        CommandReturn cmdret = mPosController.statEmvSwiper((byte) 0x00,
                new byte[]{(byte) flag0, 0, 0, 0}, null, pTransAmt, null,
                50, ti);
        if (cmdret != null && cmdret.Return_PSAMNo != null && cmdret.Return_PAN != null) {
            ksn = Util.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length);
            pan = Util.BinToHex(cmdret.Return_PAN, 0, cmdret.Return_PAN.length);
        }
    }

    @Override
    public void cancleTrans() {

    }

    @Override
    public String getTag59() {
        mPosListener.onReturnTag59(null);
        return null;
    }

    @Override
    public String calMacData(String pMacData, Map<String, Object> pBizParams) {
        if (mPosController == null) {
            return null;
        }
        // Uses the same MAC arguments as the I21B adapter; a null reply yields an empty MAC, and
        // the return value is null either way.
        CommandReturn cmdret = mPosController.Get_MAC(1, 0, 1, null, null, Util.HexToBin(pMacData));
        // the reader answers the MAC as its hex digits' characters
        String mac = cmdret == null || cmdret.Return_PSAMMAC == null ? "" : new String(cmdret.Return_PSAMMAC);
        if (mPosListener != null) {
            mPosListener.onReturnCalMac(mac);
        }
        return null;
    }

    @Override
    public String encPin(String pPin, Map<String, String> pBizParams) {
        // ksn and pan must come from an earlier swipeCard reply that held both.
        if (mPosController == null || ksn == null || pan == null) {
            return null;
        }
        // Eight ASCII digits, used both to derive the session key locally and as the transPin
        // argument.
        byte[] ranbom = I21BPosAdapter.newRandomDigits(8);
        CommandReturn cmdret = mPosController.transPin(ranbom, I21BPosAdapter.encipherPin(pPin, pan, ksn, ranbom));
        String pinData = null;
        if (cmdret != null && cmdret.Return_Result == 0) {
            pinData = Util.BinToHex(cmdret.transPin, 0, cmdret.transPin.length);
        }
        if (mPosListener != null) {
            mPosListener.onReturnBlockedPin(pinData);
        }
        return null;
    }

    @Override
    public void notifyTransComplete() {

    }

    @Override
    public void getBlockPin() {

    }

    @Override
    public void destorySDK() {
        if (mPosController == null) {
            return;
        }
        mPosController.unregisterServiceReceiver();
        mPosController.deleteCSwiper();
    }

    @Override
    public void setExtraInfo(Map<String, String> pExtraInfo) {
        if (pExtraInfo == null) {
            return;
        }
        // The map is passed back to the listener with code 601 and an empty message, with no
        // reader call, so initPos must have set mPosListener.
        mPosListener.onTransData(601, "", pExtraInfo);
    }

    @Override
    public void doExtraAction(int pOrder, Map<String, String> pExtraInfo) {
        if (mPosController == null) {
            return;
        }
        // Order 201 stops the swiper on the calling thread, and 202 runs secondIssuance on a new
        // thread so the caller is not blocked; other orders are ignored.
        if (pOrder == 201) {
            mPosController.stopCSwiper();
        } else if (pOrder == 202) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mPosController.secondIssuance("00", null);
                }
            }).start();
        }
    }

    /**
     * Returns true for an empty string too; getDeviceId checks for empty text first.
     */
    public boolean isAllZero(String ksn) {
        boolean isAll0 = true;
        for (int i = 0; i < ksn.length(); i++) {
            if (ksn.charAt(i) != '0') {
                isAll0 = false;
                break;
            }
        }
        return isAll0;
    }


}
