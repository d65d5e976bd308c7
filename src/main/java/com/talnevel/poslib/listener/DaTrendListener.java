/*
 * Adapts a card reader SDK's swiper callbacks to the app-level IPosCommonListener by turning scan,
 * connect, card-read, PIN, MAC and error events into common calls. A scan begins with
 * onDeviceScanning clearing isSearchDeviceSuc. onDeviceListRefresh then either reports a
 * name-deduplicated device list or matches mTerNo against device names, and onDeviceScanStopped
 * reports failure only when no match was recorded. A card read builds swipeCardInfo and asks
 * UenPosManager for a PIN; onEncryptPin later adds the PIN block to that same object and delivers
 * it, so these two callbacks must come in that order. Many device callbacks only log.
 */
package com.talnevel.poslib.listener;

import android.text.TextUtils;
import android.util.Log;

import com.trendit.youen.DQBleDevice;
import com.trendit.youen.DQSwiperControllerListener;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.SwipeCardInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describe: 设备层回调
 */
public class DaTrendListener implements DQSwiperControllerListener {
    private final String TAG = "DaTrendListener";
    /**
     * Receives every translated event; most callbacks skip forwarding when it is null.
     */
    private IPosCommonListener mCommonListener;
    /**
     * Terminal number compared for equality with each scanned device's Bluetooth name; it has to
     * be set through setTerNo before a connect-mode scan, or the refresh ends with error 100.
     */
    private String mTerNo;
    /**
     * Set true once a scanned name matches mTerNo and cleared at each scan start, so
     * onDeviceScanStopped can tell whether this scan found the terminal.
     */
    private boolean isSearchDeviceSuc = false;
    /**
     * Card data from the latest read, held until onEncryptPin fills in the PIN and forwards it.
     */
    private SwipeCardInfo swipeCardInfo;

    public String getTerNo() {
        return mTerNo;
    }

    public void setTerNo(String terNo) {
        this.mTerNo = terNo;
    }

    public DaTrendListener(IPosCommonListener commonListener) {
        this.mCommonListener = commonListener;
    }

    /**
     * 设备正在扫描中
     */
    @Override
    public void onDeviceScanning() {
        Log.d(TAG, "onDeviceScanning: ");
        // Reset here so a match from an earlier scan doesn't suppress the failure report for this
        // one.
        isSearchDeviceSuc = false;
        if (mCommonListener != null) {
            mCommonListener.onStartScanningDevice();
        }
    }

    /**
     * 设备停止扫描
     */
    @Override
    public void onDeviceScanStopped() {
        Log.d(TAG, "onDeviceScanStopped ");
        // A failed search is reported only when this scan matched nothing and
        // PosConfig.isScanTimeOut is true; otherwise the stop is silent.
        if (mCommonListener != null && !isSearchDeviceSuc && PosConfig.isScanTimeOut) {
            mCommonListener.onSearchResult(false, null);
        }
    }

    /**
     * 设备扫描刷新
     *
     * @param deviceList 扫描到的设备
     */
    @Override
    public void onDeviceListRefresh(List<DQBleDevice> deviceList) {
        Log.d(TAG, "onDeviceListRefresh: " + deviceList.toString());
        // An empty refresh is ignored, so neither the device-list path nor the missing-terminal
        // error runs for it.
        if (deviceList.size() == 0) {
            return;
        }

        // When UenPosManager is in device-ID mode the whole list is reported; otherwise only
        // devices named mTerNo are reported.
        if (UenPosManager.getInstance().isOnlyGetDeviceId()) {
            // 只获取设备ID时，返回按名称去重后的设备列表
            List<PosBtDevice> mPosBtDevices = new ArrayList<>();
            Set<String> nameSet = new HashSet<>();
            for (DQBleDevice item : deviceList) {
                // The first device seen with each name wins; for example, two entries both named X
                // with different addresses yield one PosBtDevice that carries the first address.
                if (!nameSet.contains(item.getBluetoothDevice().getName())) {
                    nameSet.add(item.getBluetoothDevice().getName());
                    PosBtDevice posBtDevice = new PosBtDevice(item.getBluetoothDevice().getName(), item.getBluetoothDevice().getAddress());
                    mPosBtDevices.add(posBtDevice);
                }
            }
            if (mCommonListener != null) {
                mCommonListener.onFoundBtDevice(mPosBtDevices);
            }
        } else {
            // Without a terminal number nothing can be matched, so the refresh ends with error 100
            // and no search result.
            if (TextUtils.isEmpty(mTerNo)) {
                Log.d(TAG, "未获取到用户终端号，无法连接终端");
                mCommonListener.onPosCommonError(100, "连接终端失败，请重试");
                return;
            }
            for (DQBleDevice item : deviceList) {
                // Exact, case-sensitive name match; the loop doesn't stop at a hit, so each device
                // carrying the terminal name triggers its own onSearchResult(true, ...).
                if (mTerNo.equals(item.getBluetoothDevice().getName())) {
                    if (mCommonListener != null) {
                        isSearchDeviceSuc = true;
                        PosBtDevice posBtDevice = new PosBtDevice(item.getBluetoothDevice().getName(), item.getBluetoothDevice().getAddress());
                        mCommonListener.onSearchResult(true, posBtDevice);
                    }
                }
            }
        }
    }

    /**
     * 设备蓝牙连接成功
     */
    @Override
    public void onDeviceConnected() {
        Log.d(TAG, "onDeviceConnected");
        if (mCommonListener != null) {
            mCommonListener.onConnectedDevice(true);
        }
    }

    /**
     * 设备蓝牙连接失败
     */
    @Override
    public void onDeviceConnectedFailed() {
        Log.d(TAG, "onDeviceConnectedFailed:");
        if (mCommonListener != null) {
            mCommonListener.onConnectedDevice(false);
        }
    }

    /**
     * 设备与蓝牙断开
     */
    @Override
    public void onDeviceDisconnected() {
        // A disconnect is only logged; nothing is forwarded to mCommonListener.
        Log.d(TAG, "onDeviceDisConnected");
    }

    /**
     * 检测到银行卡
     */
    @Override
    public void onDetectedCard() {
        Log.d(TAG, "onDetectedCard: ");
    }

    /**
     * 返回设备信息
     *
     * @param deviceInfo 设备信息
     */
    @Override
    public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
        Log.d(TAG, "onReturnDeviceInfo" + deviceInfo.toString());
        // An empty map is dropped silently; otherwise the TERMINALSN entry, which may be null, is
        // passed on as the device ID.
        if (mCommonListener != null && deviceInfo.size() > 0) {
            String serialNo = deviceInfo.get("TERMINALSN");
            mCommonListener.getDeviceId(serialNo);
        }
    }

    /**
     * 等待用户刷卡
     */
    @Override
    public void onWaitingForCardSwipe() {
        Log.d(TAG, "onWaitingForCardSwipe:");
        if (mCommonListener != null) {
            mCommonListener.onWaitingCard();
        }
    }

    /**
     * 返回银行卡信息
     *
     * @param cardInfo 银行卡信息
     */
    @Override
    public void onReturnCardInfo(Map<String, String> cardInfo) {
        Log.d(TAG, "onReturnCardInfo:" + cardInfo.keySet());
        // An empty map is treated as a failed read and reported as error 101.
        if (cardInfo.size() <= 0) {
            // 刷卡失败
            if (mCommonListener != null) {
                mCommonListener.onPosCommonError(101, "刷卡失败");
            }
            return;
        }
        /*刷卡类型*/
        String cardType = cardInfo.get("CARDTYPE");
        // CARDTYPE selects how the map is read: 0 and 1 take track 2 plus IC data and the card
        // sequence number, and 2 joins tracks 2 and 3; a missing or empty type is reported as
        // error 101.
        if (TextUtils.isEmpty(cardType)) {
            mCommonListener.onPosCommonError(101, "刷卡失败");
            return;
        } else if (cardType.equals("0") || cardType.equals("1")) {
            // Maps the device code to SwipeCardInfo's type: CARDTYPE 0 becomes 0 and CARDTYPE 1
            // becomes 2, while the track-only branch below uses 1.
            int swipeCardType;
            if (cardType.equals("0")) {
                swipeCardType = 0;
            } else {
                swipeCardType = 2;
            }
            String track2Data = cardInfo.get("TRACK2");
            String cardNo = cardInfo.get("CARDNUMBER");
            String icData = cardInfo.get("ICDATA");
            String cardSerialNumber = cardInfo.get("CRDSQN");
            swipeCardInfo = new SwipeCardInfo(swipeCardType, cardNo, null, track2Data, icData, cardSerialNumber);
        } else if (cardType.equals("2")) {
            String track2Data = cardInfo.get("TRACK2");
            String track3Data = cardInfo.get("TRACK3");
            String cardNo = cardInfo.get("CARDNUMBER");
            // A missing track 3 becomes empty so the concatenation doesn't append the text "null";
            // for example, TRACK2 "A" with no TRACK3 gives "A".
            if (track3Data == null) {
                track3Data = "";
            }
            swipeCardInfo = new SwipeCardInfo(1, cardNo, null, track2Data + track3Data);
        }
        // Requests the encrypted PIN from the device; the card data is not delivered here but in
        // onEncryptPin once the PIN block arrives.
        UenPosManager.getInstance().getBlockedPin();
    }

    /**
     * 通信超时
     */
    @Override
    public void onTimeout() {
        Log.d(TAG, "onTimeout:");
        if (mCommonListener != null) {
            // Timeout and the cancel key both use common code 100 and differ only in their
            // message.
            mCommonListener.onPosCommonError(100, "交易超时");
        }
    }

    /**
     * 通信错误
     *
     * @param errorState 错误类型
     */
    @Override
    public void onError(int errorState) {
        Log.d(TAG, "onError: " + errorState);
        if (mCommonListener == null) {
            return;
        }
        // Each listed device code gets a fixed message and any other code gets the generic
        // unknown-error text; the raw errorState is forwarded unchanged as the error code in every
        // case.
        String errMsg = "";
        if (errorState == 1006) {
            errMsg = "请插入IC卡";
        } else if (errorState == 102) {
            errMsg = "设置传输密钥失败";
        } else if (errorState == 104) {
            errMsg = "设置主密钥失败";
        } else if (errorState == 105) {
            errMsg = "PBOC交易终止";
        } else if (errorState == 106) {
            errMsg = "PBOC第二次GAC请求成功,但是卡拒绝";
        } else if (errorState == 107) {
            errMsg = "PBOC交易拒绝";
        } else if (errorState == 2000) {
            errMsg = "交易取消";
        } else if (errorState == 2004) {
            errMsg = "密码输入为空";
        } else if (errorState == 1008) {
            errMsg = "读卡失败";
        } else {
            errMsg = "未知错误：";
        }
        mCommonListener.onPosCommonError(errorState, errMsg);
    }

    /**
     * 提示用户需要插入IC卡
     */
    @Override
    public void onNeedInsertICCard() {
        Log.d(TAG, "onNeedInsertICCard:");
        if (mCommonListener != null) {
            // Reported through the error channel with code 100, while onError's 1006 carries a
            // similar message with its own code.
            mCommonListener.onPosCommonError(100, "请插入IC卡");
        }
    }

    /**
     * pin密文
     *
     * @param encryptPin 传出返回密文数值
     */
    @Override
    public void onEncryptPin(String encryptPin) {
        Log.d(TAG, "onEncryptPin");
        // Without card data from an earlier onReturnCardInfo, the PIN block is dropped and nothing
        // is delivered.
        if (swipeCardInfo != null) {
            // Adds the PIN to the held object, so the delivered SwipeCardInfo carries both the
            // card data and the PIN block.
            swipeCardInfo.setPin(encryptPin);
            if (mCommonListener != null) {
                mCommonListener.onSwipeCardData(swipeCardInfo);
            }
        }
    }

    /**
     * mac数据
     *
     * @param macData 传出返回的mac值
     */
    @Override
    public void onPinMac(String macData) {
        Log.d(TAG, "onPinMac: " + macData);
        if (mCommonListener != null) {
            // The MAC string is passed through as-is.
            mCommonListener.onReturnCalMac(macData);
        }
    }


    /**
     * 取消按键
     */
    @Override
    public void onPressCancelKey() {
        Log.e(TAG, "onPressCancelKey:");
        if (mCommonListener != null) {
            mCommonListener.onPosCommonError(100, "交易取消");
        }
    }

    /**
     * OTA升级进度
     *
     * @param percent 进度
     */
    @Override
    public void onOTAProgress(double percent) {
        Log.d(TAG, "onOTAProgress:");
    }

    /**
     * 更新工作密钥结果
     *
     * @param isSuccess true则为成功，否则为失败
     */
    @Override
    public void onUpdateWorkingKey(boolean isSuccess) {
        Log.e(TAG, "onUpdateWorkingKey: isSuccess = " + isSuccess);
        if (mCommonListener != null) {
            // Passes only the success flag; no error is raised from here on failure.
            mCommonListener.updateWorkingKeyResult(isSuccess);
        }
    }

    /**
     * This callback and those below it, except onEncryptionData, only log their result; nothing
     * reaches mCommonListener.
     */
    @Override
    public void onSetBleName(boolean blRet) {
        Log.d(TAG, "onSetBleName: " + blRet);
    }

    @Override
    public void onSetSN(boolean blRet) {
        Log.d(TAG, "onSetSN: " + blRet);
    }

    /**
     * Only result is forwarded, as the tag-59 value; the terminal type, serial number, random
     * factor and app version are not passed on.
     */
    @Override
    public void onEncryptionData(String terminalType, String snNumber, String randomFactor, String result, String appVersion) {
        Log.d(TAG, "onEncryptionData: result = " + result);
        if (mCommonListener != null) {
            mCommonListener.onReturnTag59(result);
        }
    }

    @Override
    public void onSetPinpadID(boolean blRet) {
        Log.d(TAG, "onSetPinpadID: " + blRet);
    }

    @Override
    public void onBatteryElectricity(String s) {
        Log.d(TAG, "onBatteryElectricity: " + s);
    }

    @Override
    public void onDevQrcode(boolean blRet) {
        Log.d(TAG, "onDevQrcode: " + blRet);
    }

    @Override
    public void onBackMposHome(boolean blRet) {
        Log.d(TAG, "onBackMposHome: " + blRet);
    }

    @Override
    public void onUpdateTMK(boolean isSuccess) {
        Log.e(TAG, "onUpdateTMK: " + isSuccess);
    }

    @Override
    public void onUpdateAID(boolean isSuccess) {
        Log.e(TAG, "onUpdateAID: " + isSuccess);
    }

    @Override
    public void onUpdateRID(boolean isSuccess) {
        Log.e(TAG, "onUpdateRID: " + isSuccess);
    }

    @Override
    public void onPBOCSecondResult(String s) {
        Log.e(TAG, "onPBOCSecondResult: " + s);
    }
}
