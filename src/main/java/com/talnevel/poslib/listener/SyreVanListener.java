/*
 * Each SDK event is logged, and where it is forwarded it goes to the same-named IPosCommonListener
 * method. The PIN block, list-discovery, system-device and disconnect callbacks only log.
 * Discovery has two modes chosen by UenPosManager: ID-only mode reports every device, otherwise
 * only the device whose name equals the terminal number from setmTerNo. Card reads are checked,
 * remapped to poslib card types and copied field by field.
 */
package com.talnevel.poslib.listener;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.cyrolin.yn.listener.SyreVanControllerListener;
import com.cyrolin.yn.model.PosBtDevice;
import com.cyrolin.yn.model.SwipeCardInfo;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;

import java.util.List;

/**
 * Bridges SyreVan SDK callbacks to IPosCommonListener. The SDK's PosBtDevice and SwipeCardInfo
 * share simple names with the poslib types, hence the fully qualified names below.
 */
public class SyreVanListener implements SyreVanControllerListener {
    private static final String TAG = "SyreVanListener";
    private IPosCommonListener mCommonListener;
    /**
     * Expected device name of the target terminal. It needs to be set before a matching scan.
     */
    private String mTerNo;

    public SyreVanListener(IPosCommonListener listener) {
        this.mCommonListener = listener;
    }

    public void setmTerNo(String mTerNo) {
        this.mTerNo = mTerNo;
    }

    @Override
    public void onStartScanningDevice() {
        Log.d(TAG, "onStartScanningDevice: ");
        if (mCommonListener != null) {
            mCommonListener.onStartScanningDevice();
        }
    }

    @Override
    public void onNotFoundDevice() {
        Log.d(TAG, "onNotFoundDevice: ");
        // A not-found event becomes a failed search result only while PosConfig.isScanTimeOut is
        // true. Otherwise it is logged and dropped.
        if(PosConfig.isScanTimeOut && mCommonListener != null){
            mCommonListener.onSearchResult(false,null);
        }
    }

    @Override
    public void onFoundBtDevice(PosBtDevice posBt) {
        Log.d(TAG, "onFoundBtDevice:" + posBt.getMac() + "," + posBt.getName());
        // ID-only mode reports each device without filtering, converting it to the poslib device
        // type with the same name and MAC.
        if(UenPosManager.getInstance().isOnlyGetDeviceId()){
            com.talnevel.poslib.data.PosBtDevice btDevice = new com.talnevel.poslib.data.PosBtDevice(posBt.getName(), posBt.getMac());
            if (mCommonListener != null) {
                mCommonListener.onFoundBtDevice(btDevice);
            }
        }else {
            // With no terminal number no device can match, so error 100 is raised for each device
            // found.
            if(TextUtils.isEmpty(mTerNo)){
                Log.d(TAG,"未获取到用户终端号，无法连接终端");
                mCommonListener.onPosCommonError(100,"连接终端失败，请重试");
                return;
            }
            // The name match is exact, and each matching device found produces its own success
            // result.
            if(mTerNo.equals(posBt.getName())){
                com.talnevel.poslib.data.PosBtDevice btDevice = new com.talnevel.poslib.data.PosBtDevice(posBt.getName(), posBt.getMac());
                if (mCommonListener != null) {
                    mCommonListener.onSearchResult(true,btDevice);
                }
            }
        }
    }

    @Override
    public void onFoundBtDevice(List<PosBtDevice> deviceList) {
        // This list form of discovery is only logged; results reach the listener through the
        // single-device overload.
        Log.d(TAG, "onFoundBtDevice:" + deviceList);
    }

    @Override
    public void onFoundSystemBtDevice(List<BluetoothDevice> deviceList) {
        Log.d(TAG, "onFoundSystemBtDevice:" + deviceList);
    }

    @Override
    public void onConnectedDevice(boolean isConnected1) {
        Log.d(TAG, "onConnectedDevice: " + isConnected1);
        if (mCommonListener != null) {
            mCommonListener.onConnectedDevice(isConnected1);
        }
    }

    @Override
    public void onDisconnectedDevice(boolean isDisConnected) {
        // Disconnects are only logged, so the listener is not told of them from here.
        Log.d(TAG, "onDisconnectedDevice: " + isDisConnected);
    }

    @Override
    public void getDeviceId(String posDeviceId) {
        Log.d(TAG, "getDeviceId: " + posDeviceId);
        if (mCommonListener != null) {
            mCommonListener.getDeviceId(posDeviceId);
        }
    }

    @Override
    public void updateWorkingKeyResult(boolean isUpdate) {
        Log.d(TAG, "updateWorkingKeyResult: " + isUpdate);
        if (mCommonListener != null) {
            mCommonListener.updateWorkingKeyResult(isUpdate);
        }
    }

    @Override
    public void onWaitingCard() {
        Log.d(TAG, "onWaitingCard: ");
        if (mCommonListener != null) {
            mCommonListener.onWaitingCard();
        }
    }

    @Override
    public void onSwipeCardData(SwipeCardInfo card) {
        Log.d(TAG, "onSwipeCardData: ");
        // Only card types 0 to 3 are accepted. A null card or any other type is reported as error
        // 101.
        if (card == null || card.cardtype < 0 || card.cardtype > 3) {
            if (mCommonListener != null) {
                mCommonListener.onPosCommonError(101, "刷卡失败");
                return;
            }
        } else {
            com.talnevel.poslib.data.SwipeCardInfo data = new com.talnevel.poslib.data.SwipeCardInfo();
            if (card.cardtype == 0) {
                //磁条支付
                data.setCardType(1);
                String encTrack2 = card.track2;
                String pan = card.cardNum;
                String pinBlock = card.pinBlock;
                // A missing track 3 becomes empty, so the stored value is track 2 alone; otherwise
                // track 3 is appended directly after track 2.
                String track3 = TextUtils.isEmpty(card.track3) ? "" : card.track3;
                data.setCardNumber(pan);
                data.setPin(pinBlock);
                data.setEncTrack2(encTrack2 + track3);
            } else if (card.cardtype == 1 || card.cardtype == 2) {
                //IC卡及NFC
                data.setCardType(card.cardtype == 1 ? 0 : 2);
                String encTrack2 = card.track2;
                String pan = card.cardNum;
                // Field 55 data and the card sequence number are copied only for chip and
                // contactless reads. Type 1 becomes poslib 0 and type 2 stays 2, mirroring the
                // 0-to-1 mapping of magnetic reads.
                String track55 = card.field55Data;
                String panSeqNo = card.serials;
                String pinBlock = card.pinBlock;
                data.setCardNumber(pan);
                data.setPin(pinBlock);
                data.setEncTrack2(encTrack2);
                data.setIcData(track55);
                data.setCardSeqNum(panSeqNo);
            } else if (card.cardtype == 3){
                // Type 3 is a fallback read. It is refused with error 102 and no card data is
                // sent.
                mCommonListener.onPosCommonError(102,"不允许降级交易,IC卡请插卡/NFC交易");
                return;
            }
            // This point is reached only for types 0 to 2, each of which has filled in data.
            mCommonListener.onSwipeCardData(data);
        }
    }

    @Override
    public void onReturnBlockedPin(String pinBlock) {
        // The PIN block is logged but not passed to the common listener.
        Log.d(TAG, "onReturnBlockedPin: ");
    }


    @Override
    public void onReturnCalMac(String mac) {
        Log.d(TAG, "onReturnCalMac: " + mac);
        if (mCommonListener != null) {
            mCommonListener.onReturnCalMac(mac);
        }
    }

    @Override
    public void onReturnTag59(String tag59) {
        Log.d(TAG, "onReturnTag59: " + tag59);
        if (mCommonListener != null) {
            mCommonListener.onReturnTag59(tag59);
        }
    }

    @Override
    public void onError(int type, String message) {
        Log.d(TAG, "onError: " + message);
        if (mCommonListener != null) {
            // The SDK's type is dropped, so all errors reach the listener as code 100.
            mCommonListener.onPosCommonError(100, message);
        }
    }
}
