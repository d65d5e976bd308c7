/*
 * Translates callbacks from a Bluetooth card-reader SDK into IPosCommonListener events: connection
 * state, device discovery, card reads, working-key and MAC results, PIN blocks and device serial
 * numbers. Discovery has two modes driven by UenPosManager's ID-only flag, and the terminal number
 * for matching comes from setTerNo. Card reads arrive as an untyped map whose keys are copied into
 * a SwipeCardInfo. The card number goes to the optional JHLPosCallback before the full data goes
 * to the common listener. The TCP/IP callbacks have empty bodies.
 */
package com.talnevel.poslib.listener;

import android.text.TextUtils;
import android.util.Log;

import com.renritec.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.renritec.jhlblueconn.BlueStateListenerCallback;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.SwipeCardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JhlPosListener implements BlueStateListenerCallback {
    private static final long WAIT_TIMEOUT = 30 * 1000;
    private IPosCommonListener mCommonListener;
    private String mTerNo;
    public static final String TAG = "JhlPosListener";

    /**
     * Devices collected across every ID-only discovery batch, with set holding their names so a
     * name already seen is not added again. Neither is emptied after construction, so later
     * batches report everything found so far.
     */
    private List<PosBtDevice> list = new ArrayList<>();
    private Set<String> set = new HashSet<>();
    /**
     * Optional hook that receives the card number of each decoded read. It may be null.
     */
    private JHLPosCallback callback;

    public JhlPosListener(IPosCommonListener listener,JHLPosCallback callback) {
        this.mCommonListener = listener;
        this.callback = callback;
        list.clear();
        set.clear();
    }

    public String getTerNo() {
        return mTerNo;
    }

    public void setTerNo(String mTerNo) {
        this.mTerNo = mTerNo;
    }

    @Override
    public void onBluetoothConectedFail() {
        Log.d(TAG, "onBluetoothConectedFail");
        if (mCommonListener != null) {
            // A failed connection attempt is reported as connection state false, the same signal
            // used for a successful-but-negative connection change.
            mCommonListener.onConnectedDevice(false);
        }
    }

    @Override
    public void onDeviceFound(ArrayList<BluetoothIBridgeDevice> arrayList) {
        // Null or empty batches are dropped without notifying the listener.
        if (arrayList == null || arrayList.size() == 0) {
            return;
        }
        if (UenPosManager.getInstance().isOnlyGetDeviceId()) {
            for (BluetoothIBridgeDevice bluetoothIBridgeDevice : arrayList) {
                String deviceName = bluetoothIBridgeDevice.getDeviceName();
                // Deduplication is by name only: when two devices share a name but have different
                // addresses, only the first is kept. Unnamed devices are skipped.
                if (!TextUtils.isEmpty(deviceName) && !set.contains(bluetoothIBridgeDevice.getDeviceName())) {
                    set.add(bluetoothIBridgeDevice.getDeviceName());
                    PosBtDevice posBtDevice = new PosBtDevice(bluetoothIBridgeDevice.getDeviceName(), bluetoothIBridgeDevice.getDeviceAddress());
                    list.add(posBtDevice);
                }
            }
            // The whole accumulated list is reported after each batch. For example, batches {A,B}
            // and then {B,C} produce [A,B] and then [A,B,C].
            if (mCommonListener != null) {
                mCommonListener.onFoundBtDevice(list);
            }
        } else {
            // With no terminal number the batch is ignored and error 100 is raised once per batch.
            if (TextUtils.isEmpty(mTerNo)) {
                Log.d(TAG, "未获取到用户终端号，无法连接终端");
                if (mCommonListener != null) {
                    mCommonListener.onPosCommonError(100, "连接终端失败，请重试");
                }
                return;
            }
            for (BluetoothIBridgeDevice bluetoothIBridgeDevice : arrayList) {
                String deviceName = bluetoothIBridgeDevice.getDeviceName();
                if (!TextUtils.isEmpty(deviceName)) {
                    if(deviceName.equals(mTerNo)){
                        PosBtDevice posBtDevice = new PosBtDevice(bluetoothIBridgeDevice.getDeviceName(), bluetoothIBridgeDevice.getDeviceAddress());
                        if (mCommonListener != null) {
                            mCommonListener.onSearchResult(true, posBtDevice);
                        }
                        // Stops at the first device whose name matches, so one batch yields at
                        // most one success report. A later batch can report the same device again.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBluetoothDisconnected() {
        Log.d(TAG, "onBluetoothDisconnected");
        if (mCommonListener != null) {
            // A dropped Bluetooth link is raised here as error 104, not as a connection-state
            // change.
            mCommonListener.onPosCommonError(104, "蓝牙连接断开");
        }
    }

    @Override
    public void onScanTimeout() {
        Log.d(TAG, "onScanTimeout");
        if (mCommonListener != null) {
            // A scan timeout becomes a not-found event rather than a failed onSearchResult.
            mCommonListener.onNotFoundDevice();
        }
    }

    @Override
    public void onDetectIC() {
        Log.d(TAG, "onDetectIC");
    }

    @Override
    public void onTCP_IP_Connect(String s, int i) {

    }

    @Override
    public void onTCP_IP_Connect_State(int i) {

    }

    @Override
    public void onTCP_IP_Send_Data(String s) {

    }

    @Override
    public void onTCP_IP_Send_Data_State(int i) {

    }

    @Override
    public void onReadCardData(Map map) {
        Log.d(TAG, "onReadCardData");
        // When Downgrad is "1", processing stops with error 102 and no card data or card number is
        // sent. The key is read directly, so it must be present in every map.
        if("1".equals(map.get("Downgrad").toString())){
            if (mCommonListener != null) {
                mCommonListener.onPosCommonError(102, "请插入IC卡");
            }
            return;
        }else{


            //IC卡信息,磁条卡信息,NFC信息
            SwipeCardInfo data = new SwipeCardInfo();
            String cardType = map.get("CardType").toString();
            String pan = null;

            // SDK card type "0" maps to poslib type 1. Types "1" and "2" map to 0 and 2, so only
            // the first two codes swap. In this branch PAN and Pinblock are optional and may stay
            // null.
            if ("0".equals(cardType)) {
                data.setCardType(1);
                pan = map.get("PAN") != null ? map.get("PAN").toString() : null;
                String pinBlock = map.get("Pinblock") != null ? map.get("Pinblock").toString() : null;

                // Missing encrypted tracks become empty strings so that they concatenate cleanly.
                // For example, track 2 "AB" with no track 3 gives "AB"; with both present, track 3
                // follows track 2 directly, with no separator.
                String encTrack2 = map.get("Encrytrack2") == null ? "" : map.get("Encrytrack2").toString();
                String encTrack3 = map.get("Encrytrack3") != null ? map.get("Encrytrack3").toString() : "";
                String tracks = encTrack2 + encTrack3;

                data.setCardNumber(pan);
                data.setEncTrack2(tracks);
                data.setPin(pinBlock);
            } else if ("1".equals(cardType) || "2".equals(cardType)) {
                data.setCardType("1".equals(cardType) ? 0 : 2);
                // The chip and contactless branch reads PAN and Encrytrack2 directly, so it
                // expects both keys to be present. Track55, PanSeqNo and Pinblock may be absent,
                // in which case they stay null.
                pan = map.get("PAN").toString();
                String encTrack2 = map.get("Encrytrack2").toString();
                String track55 = map.get("Track55") != null ? map.get("Track55").toString() : null;
                String panSeqNo = map.get("PanSeqNo") != null ? map.get("PanSeqNo").toString() : null;
                String pinBlock = map.get("Pinblock") != null ? map.get("Pinblock").toString() : null;

                data.setCardNumber(pan);
                data.setEncTrack2(encTrack2);
                data.setIcData(track55);
                data.setCardSeqNum(panSeqNo);
                data.setPin(pinBlock);
            }

            // Tag59 is attached only when it is non-empty, stored in the extra-info map under the
            // lower-case key tag59.
            if (map != null && map.get("Tag59") != null &&
                    !TextUtils.isEmpty(map.get("Tag59").toString())) {
                Map<String, String> tag59Map = new HashMap<>();
                tag59Map.put("tag59", map.get("Tag59").toString());
                data.setExtraInfo(tag59Map);
            }

            // The card number reaches the callback before the full data reaches the common
            // listener. It may be null, for example when PAN is missing on a magnetic read.
            if(callback!=null){
                callback.showCardNo(pan);
            }

            if(mCommonListener!=null){
                mCommonListener.onSwipeCardData(data);
            }
        }
    }

    @Override
    public void onLoadMasterKeySucc(Boolean aBoolean) {
        Log.d(TAG, "onLoadMasterKeySucc :" + aBoolean);
    }

    @Override
    public void onLoadWorkKeySucc(Boolean aBoolean) {
        Log.d(TAG, "onLoadWorkKeySucc :" + aBoolean);
        if(mCommonListener == null){
            return;
        }
        // A false result is forwarded as well, so the listener learns of both success and failure
        // of the working-key load.
        mCommonListener.updateWorkingKeyResult(aBoolean);
    }

    @Override
    public void onGetEncPINComplete(String pin) {
        Log.d(TAG, "onGetEncPINComplete");
        if (mCommonListener != null) {
            // The encrypted PIN block is forwarded unchanged.
            mCommonListener.onReturnBlockedPin(pin);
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
    public void swipCardSucess(String s) {
        Log.d(TAG, "swipCardSucess");
    }

    @Override
    public void onBluetoothConected() {
        Log.d(TAG, "onBluetoothConected");
        mCommonListener.onConnectedDevice(true);
    }

    @Override
    public void getMacSucess(String mac) {
        Log.d(TAG, "getMacSucess s:" + mac);
        mCommonListener.onReturnCalMac(mac);
    }

    @Override
    public void onTimeout() {
        Log.d(TAG, "onTimeout");
        if (mCommonListener != null) {
            mCommonListener.onPosCommonError(100, "设备操作超时");
        }
    }

    @Override
    public void onDeviceParam(Map<String, String> map) {
        // The serial number is read from the SN key and forwarded as the device ID. If the key is
        // absent, the listener receives null.
        String deviceNo = map.get("SN");
        Log.d(TAG, "onDeviceParam SN = " + deviceNo);
        if(mCommonListener!=null){
            mCommonListener.getDeviceId(deviceNo);
        }
    }

    @Override
    public void onBluetoothIng() {
        Log.d(TAG, "onBluetoothIng");
    }

    @Override
    public void onBluetoothPowerOff() {
        Log.d(TAG, "onBluetoothPowerOff");
    }

    @Override
    public void onBluetoothPowerOn() {
        Log.d(TAG, "onBluetoothPowerOn");
    }

    @Override
    public void onError(int code, String reason) {
        Log.d(TAG, "onError code：" + code + " reason :" + reason);
        if (mCommonListener != null) {
            // The SDK's own code is only logged; every error reaches the listener as code 100.
            mCommonListener.onPosCommonError(100, reason);
        }
    }

    @Override
    public void onDeviceInfo(Map<String, String> map) {
        Log.d(TAG, "onDeviceInfo");
        if (mCommonListener == null) {
            return;
        }
        // Applies the same SN forwarding as onDeviceParam, so either device callback yields a
        // device ID.
        mCommonListener.getDeviceId(map.get("SN"));
    }

    /**
     * Lets the caller show the card number as soon as a read has been decoded in onReadCardData.
     */
    public interface JHLPosCallback{

        void showCardNo(String cardNo);
    }
}
