/*
 * Translates WisePad reader callbacks into calls on IPosCommonListener, covering Bluetooth
 * connection and scanning, card detection, PIN entry, EMV online data, MAC results and reader
 * errors, with fixed transaction codes 502 to 505 for amount, PIN, final confirm and online steps.
 * On a magnetic swipe, onReturnCheckCardResult stores card number and track, then either emits
 * swipe data at once (M188) or calls UenPosManager.getBlockedPin (M368, M380); M368 and M380 emit
 * the data from onReturnPinEntryResult. On a chip card, onReturnCheckCardResult builds EMV start
 * parameters in mCardData, which callers read through getCardData. onRequestOnlineProcess then
 * gathers tag values into fields, and onReturnBatchData emits them. setWorkingKeys has to run
 * before a chip card is detected, or the chip branch reports failure.
 */
package com.talnevel.poslib.listener;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.bbpos.wisepad.WisePadController;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.data.PosType;
import com.talnevel.poslib.data.SwipeCardInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Adapts WisePad controller callbacks to the common POS listener. Card number, track, chip data,
 * PIN block and card sequence are kept in fields between callbacks, because a single card read
 * arrives over several callbacks. Card number and track are never reset, so a value missing from a
 * later read keeps the one from an earlier read. Every error is reported with code 100.
 */
public class BBPosListener implements WisePadController.WisePadControllerListener {
    private static final String TAG = "BBPosListener";
    /**
     * Encrypted working keys copied into mCardData by the chip branch. All three must be non-empty
     * when a chip card is detected.
     */
    private String mDesKey;
    private String mPinKey;
    private String mMacKey;

    /**
     * EMV start parameters, rebuilt from scratch at each chip detection. getCardData hands out
     * this same table, so holders of it see the next rebuild.
     */
    private Hashtable<String, Object> mCardData = new Hashtable<>();
    /**
     * Swipe: encrypted track 2 followed by track 3. Chip: value of tag C8 from the online request.
     */
    private String mTrack;
    /**
     * Swipe: the full PAN from decodeData. Chip: the value under key maskedPAN from the online
     * TLV.
     */
    private String mCardNo;
    /**
     * Chooses the model-specific branches. It is dereferenced without a null check in the card and
     * PIN callbacks, so it must be non-null by then.
     */
    private PosInfo posInfo;
    /**
     * Value of tag 99, upper-cased and read only on M368 and M380. Cleared at the start of each
     * online request.
     */
    private String mPinData;
    /**
     * Value of tag DF823E. onReturnBatchData refuses to emit chip data while this is empty.
     */
    private String mIcCardData;
    /**
     * Value of tag 5F34, passed through as the last SwipeCardInfo argument for chip reads. It may
     * be null there.
     */
    private String mCarsnq;
    /**
     * Null-checked in the connection, scan, device-info and swipe-error paths only. Most card,
     * PIN, EMV and error callbacks call it directly, so it must be non-null before they fire.
     */
    private IPosCommonListener mPosListener;
    /**
     * Optional. Every use is null-checked.
     */
    private BBPosCallback callback;

    /**
     * Receives the card number after a complete swipe, and again after a PIN block is obtained on
     * M368 or M380.
     */
    public interface BBPosCallback {
        void showCardNo(String cardNo);
    }

    /**
     * Only stores the three references. Working keys arrive separately through setWorkingKeys.
     */
    public BBPosListener(IPosCommonListener posListener, PosInfo posInfo, BBPosCallback callback) {
        this.mPosListener = posListener;
        this.posInfo = posInfo;
        this.callback = callback;
    }

    @Override
    public void onConnected(BluetoothDevice bluetoothDevice) {
        // Always reports true. The device passed in is only logged.
        Log.d(TAG, "onBTvConnected.getName() = " + bluetoothDevice.getName());
        if (mPosListener != null) {
            mPosListener.onConnectedDevice(true);
        }
    }

    @Override
    public void onDisconnected() {
        // The disconnect is reported as true unconditionally.
        Log.d(TAG, "onBTvDisconnected蓝牙已断开");
        if (mPosListener != null) {
            mPosListener.onDisconnectedDevice(true);
        }
    }

    @Override
    public void onReturnScanResults(List<BluetoothDevice> list) {
        Log.d(TAG, "onReturnScanResults");
        List<BluetoothDevice> result = new ArrayList<>();
        Set<String> deviceSet = new HashSet<>();
        // Nothing is delivered, not even an empty list, when no common listener is set.
        if (mPosListener != null) {
            // Keep only the first device for each name
            for (BluetoothDevice bluetoothDevice : list) {
                // Deduplication is by name only, so two readers sharing a name collapse into the
                // first seen. For example [A, B, A] becomes [A, B]. Because HashSet accepts null,
                // all unnamed devices collapse into one.
                if (!deviceSet.contains(bluetoothDevice.getName())) {
                    deviceSet.add(bluetoothDevice.getName());
                    result.add(bluetoothDevice);
                }
            }
            mPosListener.onFoundSystemBtDevice(result);
        }
    }

    @Override
    public void onScanStopped() {
        Log.d(TAG, "onScanStopped蓝牙搜寻停止");
    }

    @Override
    public void onScanTimeout() {
        Log.e(TAG, "onBTvScanTimeout蓝牙搜寻超时");
        if (mPosListener != null) {
            // A scan timeout is turned into an error rather than an empty result list.
            mPosListener.onPosCommonError(100, "蓝牙搜寻超时");
        }
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
        Log.d(TAG, "onReturnDeviceInfo" + deviceInfo.toString());
        // The reader's emvKsn value is what callers receive as the device id. A missing key
        // becomes the empty string, never null.
        String deviceId = deviceInfo.get("emvKsn") == null ? "" : deviceInfo.get("emvKsn");
        Log.d(TAG, "deviceId:" + deviceId);
        if (mPosListener != null) {
            mPosListener.getDeviceId(deviceId);
        }
    }

    @Override
    public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
        Log.d(TAG, "onWaitingForCard " + checkCardMode.toString());
        if (mPosListener != null) {
            // The check-card mode is logged but not passed on.
            mPosListener.onWaitingCard();
        }
    }

    @Override
    public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        Log.d(TAG, "onReturnCheckCardResult");
        // Magnetic branch: both full swipe results and track-2-only results take this path.
        if (checkCardResult == WisePadController.CheckCardResult.MCR || checkCardResult == WisePadController.CheckCardResult.TRACK2_ONLY) {
            Log.d(TAG, "onReturnCheckCardResult keys = " + decodeData.keySet());
            String maskedPAN = decodeData.get("maskedPAN");
            String pan = decodeData.get("PAN");
            String sn = decodeData.get("serviceCode");
            String du2 = decodeData.get("encTrack2");
            String du3 = decodeData.get("encTrack3");
            String ran = decodeData.get("randomNumber");
            // A missing track 3 counts as empty, so concatenation does not produce the text
            // "null".
            if (du3 == null) {
                du3 = "";
            }
            // Track 3 is appended only when track 2 exists. For example encTrack2 "AB" with
            // encTrack3 "CD" gives "ABCD", while a missing encTrack2 gives "" even if track 3 is
            // present.
            mTrack = du2 == null ? "" : du2 + du3;
            mCardNo = pan;
            Log.d(TAG, "AppConfig.Track empty = " + TextUtils.isEmpty(mTrack) + " AppConfig.CardNo empty = " + TextUtils.isEmpty(mCardNo));
            // Either value empty ends the swipe with an error. By then mCardNo has already been
            // overwritten with the possibly null PAN.
            if (TextUtils.isEmpty(mCardNo) || TextUtils.isEmpty(mTrack)) {
                if (mPosListener != null) {
                    mPosListener.onPosCommonError(100, "刷卡失败");
                }
                return;
            }
            // The number is shown before the model dispatch, so it appears even on models that go
            // on to request a PIN.
            if (callback != null) {
                callback.showCardNo(mCardNo);
            }
            // M188 emits the swipe at once as type 1 with a null PIN. M368 and M380 first ask for
            // an encrypted PIN block. Any other model gets no further action here.
            if (posInfo.getPosType() == PosType.BBPOS_M188) {
                SwipeCardInfo swipeCardInfo = new SwipeCardInfo(1, mCardNo, null, mTrack);
                // mPosListener is dereferenced here without the null check used just above.
                mPosListener.onSwipeCardData(swipeCardInfo);
            } else if (posInfo.getPosType() == PosType.BBPOS_M368 || posInfo.getPosType() == PosType.BBPOS_M380) {
                UenPosManager.getInstance().getBlockedPin();
            }
        } else if (checkCardResult == WisePadController.CheckCardResult.ICC) {
            // Local terminal time as twelve digits: two each for year, month, day, hour, minute
            // and second.
            String strDate = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
            mCardData.clear();
            mCardData.put("terminalTime", strDate);
            // Every EMV stage gets the same timeout, stored as the string "120" rather than a
            // number.
            mCardData.put("checkCardTimeout", "120");
            mCardData.put("setAmountTimeout", "120");
            mCardData.put("selectApplicationTimeout", "120");
            mCardData.put("finalConfirmTimeout", "120");
            mCardData.put("onlineProcessTimeout", "120");
            mCardData.put("pinEntryTimeout", "120");
            mCardData.put("emvOption", WisePadController.EmvOption.START);
            mCardData.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
            // The key check runs after the clear and the parameter puts. On failure, mCardData
            // keeps the parameters without any keys.
            if (TextUtils.isEmpty(mDesKey) || TextUtils.isEmpty(mPinKey) || TextUtils.isEmpty(mMacKey)) {
                mPosListener.onPosCommonError(100, "刷卡失败");
                return;
            }
            mCardData.put("encPinKey", mPinKey);
            mCardData.put("encDataKey", mDesKey);
            mCardData.put("encMacKey", mMacKey);
            // Reports that mCardData is complete. This method issues no controller call itself;
            // the log line below only marks the point.
            mPosListener.updateWorkingKeyResult(true);

            Log.d(TAG, "startEmv");
        } else if (checkCardResult == WisePadController.CheckCardResult.NONE) {
            mPosListener.onPosCommonError(100, "刷卡或插卡已超时");
            Log.d(TAG, "checkCardResult = CheckCardResult.NONE--刷卡或插卡已超时");
        } else if (checkCardResult == WisePadController.CheckCardResult.NO_RESPONSE) {
            mPosListener.onPosCommonError(100, "刷卡或插卡不正常");
            Log.d(TAG, "checkCardResult = CheckCardResult.NO_RESPONSE--刷卡或插卡不正常");
        } else if (checkCardResult == WisePadController.CheckCardResult.NOT_ICC) {
            mPosListener.onPosCommonError(100, "不是正确的ICC卡");
            Log.d(TAG, "checkCardResult = CheckCardResult.NOT_ICC--不是正确的ICC卡");
        } else if (checkCardResult == WisePadController.CheckCardResult.BAD_SWIPE) {
            mPosListener.onPosCommonError(100, "刷卡不良");
            Log.d(TAG, "checkCardResult = CheckCardResult.BAD_SWIPE--刷卡不良");
        }
    }

    @Override
    public void onReturnEmvCardNumber(String s) {
        Log.d(TAG, "onReturnEmvCardNumber cardNo empty = " + TextUtils.isEmpty(s));
    }

    @Override
    public void onRequestSetAmount() {
        Log.d(TAG, "onRequestSetAmount");
        // Code 502 requests an amount, with empty text and null data.
        mPosListener.onTransData(502, "", null);
    }

    @Override
    public void onReturnAmountConfirmResult(boolean b) {
        Log.d(TAG, "onReturnAmountConfirmResult " + b);
    }

    @Override
    public void onRequestPinEntry(WisePadController.PinEntrySource pinEntrySource) {
        Log.d(TAG, "onRequestPinEntry: " + pinEntrySource);
        // Only M188 forwards the PIN request, as code 503. Other models get it through the
        // PIN-block request made on swipe.
        if (posInfo.getPosType() == PosType.BBPOS_M188) {
            mPosListener.onTransData(503, "", null);
        }
    }

    @Override
    public void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult, Hashtable<String, String> pinDecodeData) {
        Log.d(TAG, "onReturnPinEntryResult: ");
        // Results on any model other than M368 and M380 are ignored entirely, with no callback.
        if (posInfo.getPosType() == PosType.BBPOS_M368 || posInfo.getPosType() == PosType.BBPOS_M380) {
            // content is only logged. The EPB and working key are replaced by asterisks, while KSN
            // and random number are logged in clear.
            if (pinEntryResult == WisePadController.PinEntryResult.ENTERED) {
                String content = "密码已输入";
                if (pinDecodeData.containsKey("epb")) {
                    content = content + "\nEPB： ***";
                }
                if (pinDecodeData.containsKey("ksn")) {
                    content = content + "\nKSN：" + pinDecodeData.get("ksn");
                }
                if (pinDecodeData.containsKey("randomNumber")) {
                    content = content + "\n随机数：" + pinDecodeData.get("randomNumber");
                }


                if (pinDecodeData.containsKey("encWorkingKey")) {
                    content = content + "\n加密工作密钥：***";
                }
                Log.d(TAG, "content: " + content);
            } else if (pinEntryResult == WisePadController.PinEntryResult.BYPASS) {
                Log.d(TAG, "密码已略过");
            } else if (pinEntryResult == WisePadController.PinEntryResult.CANCEL) {
                Log.d(TAG, "密码已取消");
                mPosListener.onPosCommonError(100, "取消密码输入");
                return;
            } else if (pinEntryResult == WisePadController.PinEntryResult.TIMEOUT) {
                Log.d(TAG, "密码逾时");
            } else if (pinEntryResult == WisePadController.PinEntryResult.KEY_ERROR) {
                Log.d(TAG, "加密密钥错误");
            } else if (pinEntryResult == WisePadController.PinEntryResult.NO_PIN) {
                Log.d(TAG, "没有密码");
            }
            // Success is decided by the presence of epb, not by the ENTERED result.
            String pinData = pinDecodeData.get("epb");
            Log.d(TAG, "pinData empty = " + TextUtils.isEmpty(pinData));
            if (TextUtils.isEmpty(pinData)) {
                mPosListener.onPosCommonError(100, "PIN加密失败");
            } else {
                if (callback != null) {
                    callback.showCardNo(mCardNo);
                }
                // Type 1 marks a magnetic read, here with the PIN block and the number and track
                // stored at swipe time.
                SwipeCardInfo swipeCardInfo = new SwipeCardInfo(1, mCardNo, pinData, mTrack);
                mPosListener.onSwipeCardData(swipeCardInfo);
            }
        }
    }

    @Override
    public void onRequestFinalConfirm() {
        Log.d(TAG, "onRequestFinalConfirm");
        // Code 504 asks for final confirmation.
        mPosListener.onTransData(504, "", null);
    }

    @Override
    public void onRequestOnlineProcess(String tlv) {
        Log.d(TAG, "onRequestOnlineProcess");
        // These three are cleared so that a tag missing from this TLV cannot carry over from a
        // previous card. mCardNo and mTrack are not cleared here.
        mPinData = null;
        mCarsnq = null;
        mIcCardData = null;
        String content = "";
        Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
        // Keys are sorted, so the logged tag list is ordered. Each key is handled once, so the
        // order does not affect the stored values.
        Object[] set = decodeData.keySet().toArray();
        Arrays.sort(set);
        for (Object objectTemp : set) {
            // Tag C0 is matched but deliberately stored nowhere.
            if (objectTemp.equals("5F34")) {
                mCarsnq = decodeData.get(objectTemp);
            } else if (objectTemp.equals("C0")) {

            } else if (objectTemp.equals("maskedPAN")) {
                mCardNo = decodeData.get(objectTemp);
            } else if (objectTemp.equals("C8")) {
                mTrack = decodeData.get(objectTemp);
            } else if (objectTemp.equals("DF823E")) {
                mIcCardData = decodeData.get(objectTemp);
            }
            // Tag 99 is taken as the PIN block only on M368 and M380, and upper-cased. On other
            // models mPinData stays null.
            if (posInfo.getPosType() == PosType.BBPOS_M368 || posInfo.getPosType() == PosType.BBPOS_M380) {
                // Tag 99 is checked independently of the chain above, so it is picked up whichever
                // branch matched.
                if (objectTemp.equals("99")) {
                    mPinData = decodeData.get(objectTemp).toUpperCase();
                }
            }
            content = content + objectTemp + "\n";
        }
        Log.d(TAG, "onRequestOnlineProcess tags:" + content);
        // Code 505 asks for online processing. The collected values are not sent here; they travel
        // with the batch data.
        mPosListener.onTransData(505, "", null);
    }

    @Override
    public void onReturnBatchData(String transactionData) {
        Log.d(TAG, "onReturnBatchData ");
        // Card number, track and IC data are required. The PIN block and card sequence may be null
        // and are passed as they are.
        if (TextUtils.isEmpty(mTrack) || TextUtils.isEmpty(mCardNo) || TextUtils.isEmpty(mIcCardData)) {
            mPosListener.onPosCommonError(100, "刷卡失败");
            return;
        }
        // Type 0 marks a chip read, in contrast to type 1 for swipes.
        SwipeCardInfo swipeCardInfo = new SwipeCardInfo(0, mCardNo, mPinData, mTrack, mIcCardData, mCarsnq);
        mPosListener.onSwipeCardData(swipeCardInfo);
    }

    @Override
    public void onReturnEncryptPinResult(Hashtable<String, String> data) {
        Log.d(TAG, "onReturnEncryptPinResult");
        String pinData = data.get("epb");
        Log.d(TAG, "onReturnEncryptPinResult: epb empty=" + TextUtils.isEmpty(pinData));
        // The epb is forwarded even when missing or empty. No error is raised on this path.
        mPosListener.onReturnBlockedPin(pinData);
    }

    @Override
    public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
        Log.d(TAG, "onReturnEncryptDataResult: data:" + data.toString() + isSuccess);
        if (isSuccess) {
            String MacData = null;
            if (data.containsKey("mac")) {
                MacData = data.get("mac");
            }
            // An empty MAC raises the error and still falls through, so onReturnCalMac is also
            // called with the null or empty value.
            if (TextUtils.isEmpty(MacData)) {
                mPosListener.onPosCommonError(100, "Mac加密失败");
            }
            Log.d(TAG, "AppConfig.MacData = " + MacData);
            mPosListener.onReturnCalMac(MacData);
        } else {
            Log.d(TAG, "onReturnEncryptDataResult failed");
            // On failure, onReturnCalMac is not called at all.
            mPosListener.onPosCommonError(100, "Mac加密失败");
        }
    }

    @Override
    public void onRequestInsertCard() {
        Log.d(TAG, "onRequestInsertCard");
    }

    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult, Hashtable<String, String> data) {
        Log.d(TAG, "onReturnTransactionResult arg0 " + transactionResult.toString() + " data keys " + data.keySet());
        String errorMessage = "";
        // APPROVED leaves the message empty, so approval produces no callback. Unlisted results
        // behave the same way.
        if (transactionResult == WisePadController.TransactionResult.APPROVED) {
        } else if (transactionResult == WisePadController.TransactionResult.TERMINATED) {
            errorMessage = "交易终止";
        } else if (transactionResult == WisePadController.TransactionResult.DECLINED) {
            errorMessage = "交易不成功";
        } else if (transactionResult == WisePadController.TransactionResult.CANCEL) {
            errorMessage = "交易取消";
        } else if (transactionResult == WisePadController.TransactionResult.CARD_BLOCKED) {
            errorMessage = "卡被锁";
        } else if (transactionResult == WisePadController.TransactionResult.DEVICE_ERROR) {
            errorMessage = "装置错误";
        } else if (transactionResult == WisePadController.TransactionResult.CARD_NOT_SUPPORTED) {
            errorMessage = "不支持的卡";
        } else if (transactionResult == WisePadController.TransactionResult.MISSING_MANDATORY_DATA) {
            errorMessage = "缺少必要的数据";
        } else if (transactionResult == WisePadController.TransactionResult.INVALID_ICC_DATA) {
            errorMessage = "无效的ICC数据";
        } else if (transactionResult == WisePadController.TransactionResult.ICC_CARD_REMOVED) {
            errorMessage = "卡已被移走";
        }
        Log.d(TAG, "onReturnTransactionResult = " + errorMessage);
        if (!TextUtils.isEmpty(errorMessage)) {
            mPosListener.onPosCommonError(100, errorMessage);
        }
    }

    /**
     * Same mapping as the overload above, for results that come without data.
     */
    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult) {
        String errorMessage = "";
        if (transactionResult == WisePadController.TransactionResult.APPROVED) {
        } else if (transactionResult == WisePadController.TransactionResult.TERMINATED) {
            errorMessage = "交易终止";
        } else if (transactionResult == WisePadController.TransactionResult.DECLINED) {
            errorMessage = "交易不成功";
        } else if (transactionResult == WisePadController.TransactionResult.CANCEL) {
            errorMessage = "交易取消";
        } else if (transactionResult == WisePadController.TransactionResult.CARD_BLOCKED) {
            errorMessage = "卡被锁";
        } else if (transactionResult == WisePadController.TransactionResult.DEVICE_ERROR) {
            errorMessage = "装置错误";
        } else if (transactionResult == WisePadController.TransactionResult.CARD_NOT_SUPPORTED) {
            errorMessage = "不支持的卡";
        } else if (transactionResult == WisePadController.TransactionResult.MISSING_MANDATORY_DATA) {
            errorMessage = "缺少必要的数据";
        } else if (transactionResult == WisePadController.TransactionResult.INVALID_ICC_DATA) {
            errorMessage = "无效的ICC数据";
        } else if (transactionResult == WisePadController.TransactionResult.ICC_CARD_REMOVED) {
            errorMessage = "卡已被移走";
        }
        Log.d(TAG, "onReturnTransactionResult = " + errorMessage);
        if (!TextUtils.isEmpty(errorMessage)) {
            mPosListener.onPosCommonError(100, errorMessage);
        }
    }

    @Override
    public void onError(WisePadController.Error error, String message) {
        Log.d(TAG, "errorState   " + error.toString());
        Log.d(TAG, "errorMessage   " + message);
        String e = "";
        // Most errors map to a message sent under code 100. DEVICE_BUSY and
        // INVALID_FUNCTION_IN_CURRENT_MODE return silently. BTV4_NOT_SUPPORTED and any unlisted
        // error leave e empty and are still reported with an empty message.
        if (error == WisePadController.Error.CMD_NOT_AVAILABLE)
            e = "命令不可用";
        else if (error == WisePadController.Error.TIMEOUT)
            e = "装置没有回覆";
        else if (error == WisePadController.Error.DEVICE_RESET)
            e = "装置已重置";
        else if (error == WisePadController.Error.UNKNOWN)
            e = "未知的错误";
        else if (error == WisePadController.Error.DEVICE_BUSY)
            return;
        else if (error == WisePadController.Error.INPUT_OUT_OF_RANGE)
            e = "超出范围的输入";
        else if (error == WisePadController.Error.INPUT_INVALID_FORMAT)
            e = "输入格式无效";
        else if (error == WisePadController.Error.INPUT_ZERO_VALUES)
            e = "输入是零值";
        else if (error == WisePadController.Error.INPUT_INVALID)
            e = "输入无效或设备选择错误";
        else if (error == WisePadController.Error.CASHBACK_NOT_SUPPORTED)
            e = "不支持提款";
        else if (error == WisePadController.Error.CRC_ERROR)
            e = "CRC错误";
        else if (error == WisePadController.Error.COMM_ERROR)
            e = "通讯错误";
        else if (error == WisePadController.Error.FAIL_TO_START_BTV2)
            e = "开始蓝牙2.0失败";
        else if (error == WisePadController.Error.FAIL_TO_START_BTV4)
            e = "开始蓝牙4.0失败";
        else if (error == WisePadController.Error.FAIL_TO_START_AUDIO)
            e = "开始音频失败";
        else if (error == WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE)
            return;
        else if (error == WisePadController.Error.COMM_LINK_UNINITIALIZED)
            e = "通讯频道未建立";
        else if (error == WisePadController.Error.BTV2_ALREADY_STARTED)
            e = "错误：蓝牙2经已开启";
        else if (error == WisePadController.Error.BTV4_ALREADY_STARTED)
            e = "错误：蓝牙4经已开启";
        else if (error == WisePadController.Error.BTV4_NOT_SUPPORTED) ;
        Log.e(TAG, "error:" + e);
        mPosListener.onPosCommonError(100, e);
    }

    @Override
    public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {
        String battery = "";
        // Any status other than LOW and CRITICALLY_LOW is still reported, with an empty message.
        if (batteryStatus == WisePadController.BatteryStatus.LOW)
            battery = "装置电量不足，请充电";
        else if (batteryStatus == WisePadController.BatteryStatus.CRITICALLY_LOW)
            battery = "装置电量严重不足并已断电";
        Log.d(TAG, "onBatteryLow = " + battery);
        mPosListener.onPosCommonError(100, battery);
    }

    @Override
    public void onDevicePlugged() {
        Log.d(TAG, "onDevicePlugged");
    }

    @Override
    public void onDeviceUnplugged() {
        Log.d(TAG, "onDeviceUnplugged");

    }

    @Override
    public void onReturnStartEmvResult(WisePadController.StartEmvResult startEmvResult, String cardType) {
        Log.d(TAG, "onReturnStartEmvResult ");
        // The start result is only logged. Neither success nor failure reaches the common
        // listener.
        if (startEmvResult == WisePadController.StartEmvResult.SUCCESS) {
            Log.d(TAG, "EMV启动成功 ");
        } else {
            Log.d(TAG, "EMV启动失败 ");
        }
    }

    @Override
    public void onReturnCancelCheckCardResult(boolean b) {
        Log.d(TAG, "onReturnCancelCheckCardResult");
        // Reported as a card failure whatever the flag says.
        mPosListener.onPosCommonError(100, "刷卡失败");
    }

    @Override
    public void onReturnAmount(Hashtable<String, String> amountData) {
        // Amount data is logged only. From here to the end of the reader callbacks, handlers log
        // and forward nothing.
        Log.d(TAG, "onReturnAmount" + amountData.toString());
    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean b, Hashtable<String, String> hashtable) {
        Log.d(TAG, "onReturnInjectSessionKeyResult = " + hashtable.toString());
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> arrayList) {
        Log.d(TAG, "onRequestSelectApplication" + arrayList.toString());
    }

    @Override
    public void onPrintDataCancelled() {
        Log.d(TAG, "onPrintDataCancelled ");
    }

    @Override
    public void onPrintDataEnd() {
        Log.d(TAG, "onPrintDataEnd ");
    }

    @Override
    public void onRequestAdviceProcess(String s) {
        Log.d(TAG, "onRequestAdviceProcess ");
    }

    @Override
    public void onRequestCheckServerConnectivity() {
        Log.d(TAG, "onRequestCheckServerConnectivity ");
    }

    @Override
    public void onRequestClearDisplay() {
        Log.d(TAG, "onRequestClearDisplay ");
    }

    @Override
    public void onRequestDisplayText(WisePadController.DisplayText displayText) {
        Log.d(TAG, "onRequestDisplayText data : " + displayText.toString());
    }

    @Override
    public void onAudioDeviceNotFound() {
        Log.d(TAG, "onAudioDeviceNotFound ");
    }

    @Override
    public void onRequestPrintData(int i, boolean b) {
        Log.d(TAG, "onRequestPrintData ");
    }

    @Override
    public void onRequestReferProcess(String s) {
        Log.d(TAG, "onRequestReferProcess ");
    }

    @Override
    public void onRequestTerminalTime() {
        Log.d(TAG, "onRequestTerminalTime ");
    }

    @Override
    public void onRequestVerifyID(String s) {
        Log.d(TAG, "onRequestVerifyID = " + s);
    }

    @Override
    public void onReturnApduResult(boolean b, String s, int i) {
        Log.d(TAG, "onReturnApduResult ");
    }

    @Override
    public void onReturnApduResultWithPkcs7Padding(boolean b, String s) {
        Log.d(TAG, "onReturnApduResultWithPkcs7Padding ");
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean b) {
        Log.d(TAG, "onReturnDisableInputAmountResult");
    }

    @Override
    public void onReturnEmvCardBalance(boolean b, String s) {
        Log.d(TAG, "onReturnEmvCardBalance");
    }

    @Override
    public void onReturnEmvCardDataResult(boolean flag, String data) {
        // The card data itself is not logged, only whether it is empty.
        Log.d(TAG, "onReturnEmvCardDataResult data empty : " + TextUtils.isEmpty(data) + " flag : " + flag);
    }

    @Override
    public void onReturnEmvLoadLog(String[] strings) {
        Log.d(TAG, "onReturnEmvLoadLog");
    }

    @Override
    public void onReturnEmvTransactionLog(String[] strings) {
        Log.d(TAG, "onReturnEmvTransactionLog");
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean b) {
        Log.d(TAG, "onReturnEnableInputAmountResult");
    }

    @Override
    public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult checkCardResult, String s) {
        Log.d(TAG, "onReturnMagStripeCardNumber");
    }

    @Override
    public void onReturnPhoneNumber(WisePadController.PhoneEntryResult phoneEntryResult, String s) {
        Log.d(TAG, "onReturnPhoneNumber");
    }

    @Override
    public void onReturnPowerOffIccResult(boolean b) {
        Log.d(TAG, "onReturnPowerOffIccResult");
    }

    @Override
    public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {
        Log.d(TAG, "onReturnPowerOnIccResult");
    }

    @Override
    public void onReturnPrintResult(WisePadController.PrintResult printResult) {
        Log.d(TAG, "onReturnPrintResult");
    }

    @Override
    public void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus, String s) {
        Log.d(TAG, "onReturnReadTerminalSettingResult");
    }

    @Override
    public void onReturnReversalData(String s) {
        Log.d(TAG, "onReturnReversalData");
    }

    @Override
    public void onReturnTransactionLog(String s) {
        Log.d(TAG, "onReturnTransactionLog");
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus) {
        Log.d(TAG, "onReturnUpdateTerminalSettingResult");
    }

    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable) {
        Log.d(TAG, "onReturnViposBatchExchangeApduResult");
    }

    @Override
    public void onReturnViposExchangeApduResult(String s) {
        Log.d(TAG, "onReturnViposExchangeApduResult");
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
        Log.d(TAG, "onWaitingReprintOrPrintNext");
    }

    /**
     * Stores the keys as given, with no validation. They are read only when the next chip card is
     * detected, so they must be set before then.
     */
    public void setWorkingKeys(String desKey, String pinKey, String macKey) {
        this.mDesKey = desKey;
        this.mPinKey = pinKey;
        this.mMacKey = macKey;
    }

    /**
     * Returns the live table, not a copy. It is empty until a chip card has been detected, and it
     * lacks keys if the key check failed.
     */
    public Hashtable<String, Object> getCardData() {
        return mCardData;
    }
}
