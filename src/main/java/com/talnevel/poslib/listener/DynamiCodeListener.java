/*
 * Adapts a second card reader SDK's callbacks to IPosCommonListener, with the flow depending on
 * the PosType given at construction. Scanning works as in the other listener: onDeviceScanning
 * clears the match flag, onDeviceListRefresh lists devices deduplicated by name or matches mTerNo,
 * and onDeviceScanStopped reports failure only when nothing matched and PosConfig.isScanTimeOut is
 * set. onReturnCardInfo builds swipeCardInfo from the ICCARDFLAG layout. For P84 it then requests
 * a PIN and delivers the card data from onReturnPinBlock; for other types it delivers the card
 * data at once with no PIN. Device error codes are collapsed into common code 100 with a readable
 * message.
 */
package com.talnevel.poslib.listener;

import android.text.TextUtils;
import android.util.Log;

import com.dynamicode.p27.un.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.un.lib.inter.DCSwiperControllerListener;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.PosType;
import com.talnevel.poslib.data.SwipeCardInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describe: 设备层回调
 */

public class DynamiCodeListener implements DCSwiperControllerListener {
    private static String TAG = "DynamiCodeListener";
    private IPosCommonListener mCommonListener;
    /**
     * Selects the read flow: P84 fetches a PIN block before delivering card data, and any other
     * type delivers straight from onReturnCardInfo.
     */
    private PosType mPosType;
    /**
     * Compared with each scanned device name; when it is empty, connect-mode refreshes fail with
     * error 100.
     */
    private String mTerNo;//终端号
    /**
     * Set on a name match, cleared in onDeviceScanning and read by onDeviceScanStopped.
     */
    private boolean isSearchDeviceSuc = false;
    private SwipeCardInfo swipeCardInfo;

    public String getTerNo() {
        return mTerNo;
    }

    public void setTerNo(String mTerNo) {
        this.mTerNo = mTerNo;
    }

    public DynamiCodeListener(IPosCommonListener commonListener, PosType posType) {
        this.mCommonListener = commonListener;
        this.mPosType = posType;
    }

    /**
     * 已连上设备
     */
    @Override
    public void onDeviceConnected() {
        Log.d(TAG, "onDeviceConnected");
        mCommonListener.onConnectedDevice(true);
    }

    /**
     * 已断开设备
     */
    @Override
    public void onDeviceDisconnected() {
        Log.d(TAG, "onDeviceDisconnected");
        // A dropped link is reported as error 104 through the error channel, not as a connection
        // state.
        mCommonListener.onPosCommonError(104, "蓝牙连接断开");
    }

    /**
     * 设备连接失败
     */
    @Override
    public void onDeviceConnectedFailed() {
        Log.d(TAG, "onDeviceConnectedFailed");
        mCommonListener.onConnectedDevice(false);
    }

    /**
     * 设备扫描刷新
     *
     * @param deviceInfoList
     */
    @Override
    public void onDeviceListRefresh(List<DcBleDevice> deviceInfoList) {
        Log.d(TAG, "onDeviceListRefresh");
        // There is no empty-list guard: in device-ID mode an empty refresh reports an empty list,
        // and in connect mode it still checks mTerNo first.
        if (UenPosManager.getInstance().isOnlyGetDeviceId()) {
            // 只获取设备ID时，返回按名称去重后的设备列表
            List<PosBtDevice> mPosBtDevices = new ArrayList<>();
            Set<String> nameSet = new HashSet<>();
            for (DcBleDevice item : deviceInfoList) {
                // Deduplicates by the SDK-reported name and keeps the first address seen for each
                // name.
                if (!nameSet.contains(item.getDeviceName())) {
                    nameSet.add(item.getDeviceName());
                    PosBtDevice posBtDevice = new PosBtDevice(item.getDeviceName(), item.getAddress());
                    mPosBtDevices.add(posBtDevice);
                }
            }
            if (mCommonListener != null) {
                mCommonListener.onFoundBtDevice(mPosBtDevices);
            }
        } else {
            if (TextUtils.isEmpty(mTerNo)) {
                Log.d(TAG, "未获取到用户终端号，无法连接终端");
                mCommonListener.onPosCommonError(100, "连接终端失败，请重试");
                return;
            }
            for (DcBleDevice item : deviceInfoList) {
                // Each device named exactly mTerNo produces its own success result; the loop
                // doesn't stop at the first match.
                if (mTerNo.equals(item.getDeviceName())) {
                    if (mCommonListener != null) {
                        isSearchDeviceSuc = true;
                        PosBtDevice posBtDevice = new PosBtDevice(item.getDeviceName(), item.getAddress());
                        mCommonListener.onSearchResult(true, posBtDevice);
                    }
                }
            }
        }
    }

    /**
     * 扫描停止
     */
    @Override
    public void onDeviceScanStopped() {
        Log.d(TAG, "onDeviceScanStopped");
        // Failure is reported only if nothing matched and PosConfig.isScanTimeOut is set.
        // isSearchDeviceSuc is reset when a scan starts.
        if (mCommonListener != null && !isSearchDeviceSuc && PosConfig.isScanTimeOut) {
            mCommonListener.onSearchResult(false, null);
        }
    }

    /**
     * 扫描中
     */
    @Override
    public void onDeviceScanning() {
        Log.d(TAG, "onDeviceScanning");
        // Only resets the match flag; no start-of-scan event is forwarded to mCommonListener.
        isSearchDeviceSuc = false;
    }

    /**
     * 返回刷卡结果
     *
     * @param cardInfoMap
     */
    @Override
    public void onReturnCardInfo(Map<String, String> cardInfoMap) {
        Log.d(TAG, "onReturnCardInfo");
        if (cardInfoMap != null && cardInfoMap.size() > 0) {
            // Only the map keys are logged, one per line; the card values are not written to the
            // log.
            Iterator<Map.Entry<String, String>> iterator = cardInfoMap.entrySet().iterator();
            StringBuilder mapStr = new StringBuilder();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                mapStr.append(key + "\n");
            }
            Log.d(TAG, "[onReadCard] start================");
            Log.d(TAG, "[onReadCard] = " + mapStr.toString());
            Log.d(TAG, "[onReadCard] end================");
            /*刷卡类型*/
            String cardType = cardInfoMap.get("ICCARDFLAG");
            if (TextUtils.isEmpty(cardType)) {
                mCommonListener.onPosCommonError(101, "刷卡失败");
                return;
            } else if (cardType.equals("1")) {
                String track2Data = cardInfoMap.get("TRACK2");
                String track3Data = cardInfoMap.get("TRACK3");
                String cardNo = cardInfoMap.get("CARDNUMBER");
                // Empty instead of null so the concatenation gives, for example, "A" rather than
                // "Anull".
                if (track3Data == null) {
                    track3Data = "";
                }
                swipeCardInfo = new SwipeCardInfo(1, cardNo, null, track2Data + track3Data);
            } else if (cardType.equals("2") || cardType.equals("3")) {
                // ICCARDFLAG 2 maps to SwipeCardInfo type 0 and 3 maps to type 2.
                int swipeCardType = cardType.equals("2") ? 0 : 2;
                String track2Data = cardInfoMap.get("TRACK2");
                String cardNo = cardInfoMap.get("CARDNUMBER");
                String icData = cardInfoMap.get("ICDATA");
                String cardSerialNumber = cardInfoMap.get("CRDSQN");
                swipeCardInfo = new SwipeCardInfo(swipeCardType, cardNo, null, track2Data, icData, cardSerialNumber);
            }

            // P84需先获取加密Pin
            if (mPosType == PosType.P84) {
                UenPosManager.getInstance().getBlockedPin();
            } else {
                // Non-P84 devices deliver the card data here with no PIN set.
                if (mCommonListener != null) {
                    mCommonListener.onSwipeCardData(swipeCardInfo);
                }
            }
        } else {
            // A null or empty map is reported as a failed read, error 101.
            if (mCommonListener != null) {
                mCommonListener.onPosCommonError(101, "刷卡失败");
            }
        }
    }

    /**
     * 返回设备信息
     *
     * @param deviceInfoMap
     */
    @Override
    public void onReturnDeviceInfo(Map<String, String> deviceInfoMap) {
        Log.d(TAG, "onReturnDeviceInfo");
        String deviceId;
        // A missing KSN entry is sent as an empty device ID rather than null.
        if (deviceInfoMap.get("KSN") == null) {
            deviceId = "";
        } else {
            deviceId = deviceInfoMap.get("KSN");
        }
        if (mCommonListener != null) {
            mCommonListener.getDeviceId(deviceId);
        }
    }

    /**
     * 回调任务 PIN 加密结果
     *
     * @param pinBlock pin密文
     */
    @Override
    public void onReturnPinBlock(String pinBlock) {
        Log.d(TAG, "onReturnPinBlock");

        // Ignored unless a card was read and the type is P84, which is the only path that requests
        // the PIN.
        if (swipeCardInfo != null && mPosType == PosType.P84) {
            swipeCardInfo.setPin(pinBlock);
            if (mCommonListener != null) {
                mCommonListener.onSwipeCardData(swipeCardInfo);
            }
        }
    }

    /**
     * The amount callback is accepted and ignored.
     */
    @Override
    public void onReturnMoney(String s) {
    }

    @Override
    public void onDetectedCard() {
        Log.d(TAG, "onDetectedCard: ");
    }

    @Override
    public void onNeedInsertICCard() {
        Log.d(TAG, "onNeedInsertICCard: ");
        if (mCommonListener != null) {
            // Uses code 102, the same code as a timeout, so callers tell them apart only by the
            // message.
            mCommonListener.onPosCommonError(102, "请插入IC卡");
        }
    }

    /**
     * 超时的时候回调
     */
    @Override
    public void onTimeout() {
        Log.e(TAG, "onTimeout");
        if (mCommonListener != null) {
            mCommonListener.onPosCommonError(102, "操作超时或设备异常");
        }
    }

    /**
     * 交易取消回调
     */
    @Override
    public void onPressCancleKey() {
        Log.d(TAG, "onPressCancleKey:");
        if (mCommonListener != null) {
            // Cancel uses code 100 and is told apart from device errors only by its message.
            mCommonListener.onPosCommonError(100, "用户取消交易");
        }
    }

    /**
     * 设备错误回调
     */
    @Override
    public void onError(int errorState) {
        Log.d(TAG, "onError:" + errorState);
        if (mCommonListener == null) {
            return;
        }
        // Each listed device code is reported as common code 100 with its own message; unlisted
        // codes put the raw number in the message, so 5000 gives 未知错误[5000].
        if (errorState == 4098 || errorState == 4099 || errorState == 4100 || errorState == 4101) {
            mCommonListener.onPosCommonError(100, "刷卡失败");
            Log.e(TAG, "onError:刷卡失败");
        } else if (errorState == 4102) {
            mCommonListener.onPosCommonError(100, "请刷IC卡");
            Log.e(TAG, "onError:请刷IC卡");
        } else if (errorState == 4103) {
            mCommonListener.onPosCommonError(100, "设备正在通信中");
            Log.e(TAG, "onError:设备正在通信中");
        } else if (errorState == 4104) {
            mCommonListener.onPosCommonError(100, "卡操作错误");
            Log.e(TAG, "onError:卡操作错误");
        } else if (errorState == 8192) {
            mCommonListener.onPosCommonError(100, "交易拒绝");
            Log.e(TAG, "onError:交易拒绝");
        } else if (errorState == 8193) {
            mCommonListener.onPosCommonError(100, "服务不允许");
            Log.e(TAG, "onError:服务不允许");
        } else if (errorState == 8194) {
            mCommonListener.onPosCommonError(100, "交易异常");
            Log.e(TAG, "onError:交易异常");
        } else if (errorState == 4113) {
            mCommonListener.onPosCommonError(100, "暂不支持该卡");
            Log.e(TAG, "onError:暂不支持该卡");
        } else if (errorState == 0x2003) {
            mCommonListener.onPosCommonError(100, "请确认手机蓝牙是否打开");
            Log.e(TAG, "onError:请确认手机蓝牙是否打开");
        } else {
            mCommonListener.onPosCommonError(100, "未知错误[" + errorState + "]");
            Log.e(TAG, "onError:未知错误" + errorState);
        }
    }

    /**
     * 等待用户刷卡
     */
    @Override
    public void onWaitingForCardSwipe() {
        Log.d(TAG, "onWaitingForCardSwipe: ");
        if (mCommonListener != null) {
            mCommonListener.onWaitingCard();
        }
    }

    /**
     * 等待用户操作设备
     */
    @Override
    public void onWaitingForDevice() {
        // Only logged; no event is forwarded.
        Log.d(TAG, "onWaitingForDevice");
    }
}
