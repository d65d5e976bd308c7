/*
 * Drives a Bluetooth card reader through BLECommandController and reports results to the
 * IPosCommonListener given to initPos. initPos must run first, because the other methods use the
 * controller and listener it sets. Device discovery turns Bluetooth on if needed and starts a
 * search once it is on. Connecting, reading the device ID, loading keys, reading a card, and the
 * MAC and PIN work are blocking controller calls whose results go to the listener rather than
 * being returned. A successful card read stores the reader's KSN and the card's PAN, which encPin
 * needs to build and encipher the PIN block.
 */
package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.SecurityUtils;
import com.draromex.protol.android.BLECommandController;
import com.draromex.protol.android.CommandReturn;
import com.draromex.protol.android.CommunicationListenerForHaike;
import com.draromex.protol.android.ProtocolType;
import com.draromex.protol.android.TransactionDateTime;
import com.draromex.protol.android.TransactionInfo;
import com.draromex.protol.android.TransationCurrencyCode;
import com.draromex.protol.android.TransationTime;
import com.draromex.protol.android.TransationType;
import com.talnevel.poslib.bluetooth.BtClientManager;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.data.SwipeCardInfo;
import com.talnevel.poslib.listener.I21BPosListener;

import java.security.SecureRandom;
import java.util.Map;

/**
 * 黑卡 I21B
 */

public class I21BPosAdapter implements IPosCommonController {

    private static final String TAG = "I21BPosAdapter";

    private Context mContext;
    private BLECommandController mController;
    private CommunicationListenerForHaike mI21BListener;
    /**
     * Hex of the reader's PSAM number and of the card PAN from the last successful card read;
     * encPin does nothing while either is null, and destorySDK clears both.
     */
    private String ksn;
    private String pan;
    /**
     * Amount passed to statEmvSwiperI21; swipeCard overwrites it, so "100" is sent only if
     * statSwiperI21B is called directly before any swipeCard.
     */
    private String transAmt = "100";
    /**
     * Kept so a later discovery call or destorySDK can unregister it, which keeps this class to
     * one registered state listener at a time.
     */
    private BluetoothStateListener mBtStateListener;

    private IPosCommonListener mPosListener;

    @Override
    public boolean initPos(Context pContext, PosInfo pPosInfo, IPosCommonListener pPosCommonListener) {
        mContext = pContext;
        mPosListener = pPosCommonListener;
        // The reader SDK is given this wrapper around the common listener; matchScanBtDeviceByName
        // casts it back to I21BPosListener, so that cast only works after this line has run.
        mI21BListener = new I21BPosListener(pPosCommonListener);
        mController = BLECommandController.GetInstance(pContext, mI21BListener);
        mController.setConectStyle(true);
        return true;
    }

    @Override
    public boolean isConnected() {
        if (mController == null) {
            return false;
        }
        return mController.isConnected();
    }

    @Override
    public void matchScanBtDeviceByName(Context pContext, String pName) {
        ((I21BPosListener) mI21BListener).setTerNo(pName);
        if (!BtClientManager.getClient(pContext).isBluetoothOpened()) {
            // Dropping the previous listener stops repeated calls from stacking listeners that
            // would each start a search when Bluetooth turns on.
            if (mBtStateListener != null) {
                BtClientManager.getClient(pContext).unregisterBluetoothStateListener(mBtStateListener);
            }
            // The listener stays registered after the first open, so each later on event also
            // starts a search, until the next call here or destorySDK removes it.
            mBtStateListener = new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean pIsOpen) {
                    if (pIsOpen) {
                        mController.searchDevices(mI21BListener);
                    }
                }
            };
            BtClientManager.getClient(pContext).registerBluetoothStateListener(mBtStateListener);
            BtClientManager.getClient(pContext).openBluetooth();
        } else {
            // Bluetooth is already on, so the search starts at once, with the same listener
            // receiving results.
            mController.searchDevices(mI21BListener);
        }
    }

    @Override
    public void searchBtDevice(Context pContext) {
        // Same flow as matchScanBtDeviceByName without setting a name first.
        if (!BtClientManager.getClient(pContext).isBluetoothOpened()) {
            if (mBtStateListener != null) {
                BtClientManager.getClient(pContext).unregisterBluetoothStateListener(mBtStateListener);
            }
            mBtStateListener = new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean pIsOpen) {
                    if (pIsOpen) {
                        mController.searchDevices(mI21BListener);
                    }
                }
            };
            BtClientManager.getClient(pContext).registerBluetoothStateListener(mBtStateListener);
            BtClientManager.getClient(pContext).openBluetooth();
        } else {
            mController.searchDevices(mI21BListener);
        }
    }

    @Override
    public void stopSearchDevice() {
        if (mController == null) {
            return;
        }
    }

    @Override
    public void connectDevice(String pAddress) {
        if (mController == null) {
            return;
        }
        // Blocks until the reader answers; a return of 0 is reported as connected (true), any
        // other value as false.
        int result = mController.openDevice(pAddress);
        mPosListener.onConnectedDevice(result == 0);
    }

    @Override
    public void connectDevice(BluetoothDevice pDevice) {

    }

    @Override
    public void getDeviceId() {
        if (mController == null) {
            return;
        }
        // The PSAM number bytes are read as text in the platform charset; a null reply, a null
        // number or empty text all end in error 103.
        CommandReturn cmd = mController.Get_ExtPsamNo();
        if (cmd != null && cmd.Return_PSAMNo != null) {
            String devId = new String(cmd.Return_PSAMNo);
            if (!TextUtils.isEmpty(devId)) {
                mPosListener.getDeviceId(devId);
            } else {
                mPosListener.onPosCommonError(103, "获取设备ID失败");
            }
        } else {
            mPosListener.onPosCommonError(103, "获取设备ID失败");
        }
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        if (mController == null) {
            return;
        }
        // Each key arrives as hex and is converted to bytes; the controller takes them in PIN,
        // MAC, DES order, not in the order of this method's parameters.
        byte[] PINkey = Util.HexToBin(pinKey);
        byte[] MACkey = Util.HexToBin(macKey);
        byte[] DESkey = Util.HexToBin(desKey);
        CommandReturn cmdret = mController.Get_RenewKey(PINkey, MACkey, DESkey);
        // Return_Result 0 is success; a null reply counts as failure and is logged as "null".
        if (cmdret != null && cmdret.Return_Result == 0) {
            Log.d(TAG, "updateWorkingKey: 写入密钥成功");
            if (mPosListener != null) {
                mPosListener.updateWorkingKeyResult(true);
            }
        } else {
            Log.e(TAG, "updateWorkingKey: 写入密钥失败 code:" + (cmdret != null ? String.valueOf(cmdret.Return_Result) : "null"));
            if (mPosListener != null) {
                mPosListener.updateWorkingKeyResult(false);
            }
        }
    }

    @Override
    public void swipeCard(String pTransAmt) {
        if (mController == null) {
            return;
        }
        // Stored in the field because statSwiperI21B reads the amount from there and takes no
        // parameter.
        transAmt = pTransAmt;
        statSwiperI21B();
    }

    @Override
    public void cancleTrans() {

    }

    @Override
    public String getTag59() {
        // No reader call is made: the listener gets null and null is returned.
        mPosListener.onReturnTag59(null);
        return null;
    }

    @Override
    public String calMacData(String pMacData, Map<String, Object> pBizParams) {
        if (mController == null) {
            return null;
        }
        // 要计算的数据
        byte[] data = Util.HexToBin(pMacData);
        CommandReturn cmdret = mController.calculateMac(1, 0, 1, null, null, data);
        // The MAC bytes are turned into hex and back into bytes by toStringHex, so the listener
        // gets the reply bytes read as UTF-8 text. For reply bytes 0x41 0x42 the hex is "4142" and
        // the listener receives "AB"; on a null reply encmac stays empty and the listener gets "".
        String encmac = "";
        if (cmdret == null || cmdret.Return_PSAMMAC == null) {
            Log.e(TAG, "mac计算错误");
        } else {
            encmac = Util.BinToHex(cmdret.Return_PSAMMAC, 0, cmdret.Return_PSAMMAC.length);
            Log.d(TAG, "mac计算成功:");
        }
        Log.d(TAG, "转换后的 mac:" + toStringHex(encmac));
        if (mPosListener != null) {
            mPosListener.onReturnCalMac(toStringHex(encmac));
        }
        // Callers get the MAC from the onReturnCalMac callback; the return value is null.
        return null;
    }

    @Override
    public String encPin(String pPin, Map<String, String> pBizParams) {
        // ksn and pan come only from a successful statSwiperI21B, so no PIN can be enciphered
        // before a card read; until then nothing is sent and no callback fires.
        if (mController == null || ksn == null || pan == null) {
            return null;
        }
        // The same random feeds the session key derivation in encipherPin and is sent to the
        // reader with the enciphered block in transPin.
        byte[] ranbom = newRandomDigits(8);      // 随机数
        byte[] pinenc = encipherPin(pPin, pan, ksn, ranbom);
        CommandReturn cmdret = mController.transPin(ranbom, pinenc);   // 2.获取通过写入加密机密钥加密后的pin
        String pinData = null;
        if (cmdret == null || cmdret.Return_Result != 0) {
            Log.e(TAG, "pin转加密失败:" + (cmdret != null ? Util.toHex(cmdret.Return_Result) : "null"));
        } else {
            Log.d(TAG, "pin转加密成功");
            // transPin is read only on success; its hex is what the listener receives, otherwise
            // the listener gets null.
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
        if (mController == null) {
            return;
        }
        // Unregistering first stops a later Bluetooth on event from calling searchDevices on the
        // released controller.
        if (mBtStateListener != null) {
            BtClientManager.getClient(mContext).unregisterBluetoothStateListener(mBtStateListener);
            mBtStateListener = null;
        }
        mController.closeDevice();
        mController.release();
        // With the card data and listener cleared, encPin returns early, and updateWorkingKey and
        // calMacData send no callbacks until initPos runs again.
        ksn = null;
        pan = null;
        mPosListener = null;
        mI21BListener = null;
    }

    @Override
    public void setExtraInfo(Map<String, String> pExtraInfo) {
        // 黑卡 没有需要设置的额外信息
    }

    @Override
    public void doExtraAction(int pOrder, Map<String, String> pExtraInfo) {
        // 黑卡 没有特殊 操作
    }


    /**
     * 启动刷卡/读IC卡流程，结果通过 mPosListener 回调
     */
    public void statSwiperI21B() {
        CommandReturn cmdReturn = new CommandReturn();
        TransactionInfo pTransInfo = new TransactionInfo();

        TransactionDateTime transDate = new TransactionDateTime();
        transDate.setDateTime(Util.getCurrentDate());
        TransationTime transactionTime = new TransationTime();
        transactionTime.setTime(Util.getCurrentTime());
        TransationCurrencyCode currencyCode = new TransationCurrencyCode();
        currencyCode.setCode("0156");
        TransationType type = new TransationType();
        type.setType("00");


        pTransInfo.setDateTime(transDate);
        pTransInfo.setCurrencyCode(currencyCode);
        pTransInfo.setTime(transactionTime);
        pTransInfo.setType(type);

        // 01  10000011
//        当bit0为1时，支持国密算法，此时不支持JCB卡及银联卡
//        当bit1为1时，选择最小PIN长度为6，否则为4
//        当bit2为1时，表示进行DES加密，否则为TripleDES加密（ 加密机不支持该功能)
//        当bit3置1时，则允许输入超过5次的PIN，否则最多输入5次PIN，使用与黑卡设备
        String byte0 = "10000011";
        int flag0 = Util.binaryStr2Byte(byte0);
        // 第二个标志字节: 3
//	    当bit0为1并且当bit1为0时当磁条卡为JCB卡时，强制执行挥卡流程
//	    当bit2为1时，支持电子现金，否则不支持
//	    当bit0为1并且当bit1为1时则不论JCB卡还是其他卡，均强制执行挥卡流程
//	    bit0和bit1都不置1,按原来的流程，也就是说存在无电子钱包功能的JCB卡和支持电子钱包功能的其他卡时执行刷卡流程，而JCB形式的带金融电子现金卡执行挥卡流程
        byte classify = 0x20;
        // Blocks for the whole card read with timeout argument 30. The flag bytes are flag0 from
        // above and then 3, whose bit0 and bit1 are both set; the comment above gives that case as
        // forcing the wave flow for every card.
        CommandReturn cmdret = mController.statEmvSwiperI21(classify, new byte[]{(byte) flag0, 3, 0, 0},
                "123".getBytes(), transAmt, null, 30, pTransInfo, ProtocolType.PROTOCOL_32);

        if (cmdret != null && cmdret.Return_Result == 0) {
            SwipeCardInfo info = new SwipeCardInfo();
            // Reader card type 0x01 maps to common type 0 and 0x00 to 1; any other type ends the
            // read with error 102 and leaves ksn and pan unchanged.
            if (cmdret.CardType == 0x01) {   // IC卡
                info.setCardType(0);
            } else if (cmdret.CardType == 0x00) {
                info.setCardType(1);
            } else {
                // 被降级
                Log.e(TAG, "statSwiperI21B 降级交易");
                if (mPosListener != null) {
                    mPosListener.onPosCommonError(102, "请插入IC卡");
                }
                return;
            }

            if (cmdret.Return_PSAMTrack != null) {
                Log.d(TAG, "Return_PSAMTrack length:" + cmdret.Return_PSAMTrack.length + "\n");
                if (cmdret.trackLengths != null) {
                    // The lengths only feed the log: the first trackLengths[1] hex characters are
                    // taken as track 2 and the rest as track 3, so with track2len 40 in an
                    // 80-character string, track 3 is the last 40.
                    int track2len = cmdret.trackLengths[1];
                    String _track2 = Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length).substring(0, track2len);
                    int track3len = cmdret.trackLengths[2];
                    String _track3 = Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length).substring(track2len);
                    Log.d(TAG, "磁道数据:" + track2len + " " + _track2.length() + "\n"
                            + track3len + " " + _track3.length());
                } else {
                    Log.e(TAG, "cmdret.trackLengths is null");
                }
            }

            String cardNum = "";
            if (cmdret.Return_CardNo != null) {
                // The card number bytes are read as text; with no number, cardNum stays empty.
                cardNum = new String(cmdret.Return_CardNo);
            }

            if (cmdret.CardType == 0x01) {   // IC卡
                // This branch converts emvDataInfo, Return_PSAMTrack, Return_PSAMRandom and
                // CardSerial with no null checks, so the reader must return all four for an IC
                // read.
                String icCardData = Util.BinToHex(cmdret.emvDataInfo, 0, cmdret.emvDataInfo.length);
                // The encrypted track field is the track hex directly followed by the random's
                // hex; with a 4-byte random, the last 8 characters of encTrack2 are the random.
                String track = Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length) + Util.BinToHex(cmdret.Return_PSAMRandom, 0, cmdret.Return_PSAMRandom.length);

                String carsnq = Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length);
                info.setCardNumber(cardNum);
                info.setEncTrack2(track);
                info.setIcData(icCardData);
                info.setCardSeqNum(carsnq);

            } else if (cmdret.CardType == 0x00) {
                // Magnetic-stripe cards get the same track-plus-random field but no IC data or
                // sequence number.
                String track = Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length) + Util.BinToHex(cmdret.Return_PSAMRandom, 0, cmdret.Return_PSAMRandom.length);

                info.setCardNumber(cardNum);
                info.setEncTrack2(track);
            }
            // Kept for encPin. encipherPin XORs pan into the 8-byte PIN block and uses the first
            // 16 hex digits of ksn, so pan must be at most 8 bytes and ksn at least 8.
            ksn = Util.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length);
            pan = Util.BinToHex(cmdret.Return_PAN, 0, cmdret.Return_PAN.length);
            if (mPosListener != null) {
                mPosListener.onSwipeCardData(info);
            }
        } else {
            // A null reply or a non-zero result ends in error 101 and leaves any earlier ksn and
            // pan in place.
            if (mPosListener != null) {
                mPosListener.onPosCommonError(101, "刷卡失败");
            }
            Log.e(TAG, "statEmvSwiperI21: 失败,应答码:" + (cmdret != null ? Util.toHex(cmdret.Return_Result) : "null"));
        }
    }

    /**
     * The PIN block (ISO 9564 format 0: the PIN, then XOR the PAN block) enciphered under the session key
     * that the KSN and the random give, as the reader's transPin takes it.
     */
    static byte[] encipherPin(String pPin, String pan, String ksn, byte[] ranbom) {
        String formatPwd = pPin;
        // Worked example: PIN "1234" becomes "041234", then is padded with F to 16 hex digits,
        // "041234FFFFFFFFFF", the 8-byte clear block.
        formatPwd = "0" + formatPwd.length() + formatPwd;
        if (formatPwd.length() < 16) {
            int bw = 16 - formatPwd.length();
            for (int i = 0; i < bw; i++) {
                formatPwd += "F";
            }
        }
        Log.d(TAG, "密码补位完成");
        // 明文pin
        byte[] pin = Util.HexToBin(formatPwd);
        byte[] panByte = Util.HexToBin(pan);
        // 与卡号异或一次
        for (int i = 0; i < panByte.length; i++) {
            pin[i] ^= panByte[i];
        }
        Log.d(TAG, "pin格式化完成");
        //ksn to KEK
        String ksndes = ksn.substring(0, 16);
        Log.d(TAG, "ksndes:" + ksndes);
        SecurityUtils securityUtils = new SecurityUtils();
        byte[] wk = securityUtils.subKey(Util.HexToBin(ksndes + ksndes), ranbom);
        Log.d(TAG, "本次临时密钥已生成");
        // The 8-byte block is enciphered under wk, and that output is what the reader's transPin
        // receives.
        byte[] pinenc = securityUtils.encryptoCBCKey2(pin, wk);       // 1.pin使用临时密钥加密
        Log.d(TAG, "pin加密完成");
        return pinenc;
    }

    static byte[] newRandomDigits(int pLength) {
        // Each byte is an ASCII digit '0' to '9' (0x30 to 0x39), not a raw random byte; length 8
        // gives eight such characters.
        SecureRandom random = new SecureRandom();
        byte[] digits = new byte[pLength];
        for (int i = 0; i < pLength; i++) {
            digits[i] = (byte) ('0' + random.nextInt(10));
        }
        return digits;
    }

    /**
     * Reverses hex encoding by turning each character pair into one byte and decoding the bytes as
     * UTF-8, so "3132" gives "12". An odd last character is ignored, an invalid pair leaves that
     * byte 0, and "" returns "".
     */
    public String toStringHex(String s) {
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            int start = i * 2;
            int end = i * 2 + 2;
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(start, end), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            s = new String(baKeyword, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

}
