/*
 * Adapts the communication callbacks of a Bluetooth POS SDK to IPosCommonListener. Timeouts,
 * errors, the waiting-for-operation prompt, discovery results and disconnects are forwarded, while
 * most other callbacks only log. Discovery works in two modes chosen by UenPosManager: report
 * every device found, or look for the one device whose name equals the terminal number set through
 * setTerNo before the scan. The isSearchDeviceSuc flag links discoverOneDevice with
 * discoverComplete, so a scan that matched nothing ends with a failed search result.
 */
package com.talnevel.poslib.listener;

import android.text.TextUtils;
import android.util.Log;

import com.draromex.android.bluetooth.DeviceInfo;
import com.draromex.protol.android.CommunicationListenerForHaike;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.PosBtDevice;

public class I21BPosListener implements CommunicationListenerForHaike {
    /**
     * Set when the current scan has matched the terminal number. discoverComplete reads it to
     * decide whether to report a failure, then clears it so the next scan starts unset.
     */
    private boolean isSearchDeviceSuc = false;
    /**
     * Bluetooth name expected for the target terminal. If it is not set before a matching scan,
     * each discovered device raises an error instead.
     */
    private String mTerNo;
    private static final String TAG = "I21BPosListener";

    private IPosCommonListener mCommonListener;

    public I21BPosListener(IPosCommonListener listener) {
        this.mCommonListener = listener;
    }

    public String getTerNo() {
        return mTerNo;
    }

    public void setTerNo(String mTerNo) {
        this.mTerNo = mTerNo;
    }

    @Override
    public void onQueryIcRecord(int i, String s) {
        Log.d(TAG, "onQueryIcRecord: ");
    }

    @Override
    public void onRemoveCard(int i, String s) {
        Log.d(TAG, "onRemoveCard: ");
    }

    @Override
    public void onUploadOfflineTradeRecord(int i, String s) {
        Log.d(TAG, "onUploadOfflineTradeRecord: ");
    }

    @Override
    public void onTimeout() {
        Log.e(TAG, "onTimeout");
        if (mCommonListener != null) {
            mCommonListener.onPosCommonError(100, "设备操作超时");
        }
    }

    @Override
    public void onError(int type, String reason) {
        // Timeouts and SDK errors both reach the listener as code 100. Here the SDK's reason text
        // is passed on, but its numeric type is only logged.
        Log.e(TAG, "onError: code = " + type + " type = " + reason);
        if (mCommonListener != null) {
            mCommonListener.onPosCommonError(100, reason);
        }
    }

    @Override
    public void onWaitingcard() {
        Log.d(TAG, "onWaitingcard");
    }

    @Override
    public void onWaitingPin() {
        Log.d(TAG, "onWaitingPin: ");
    }

    @Override
    public void onWaitingOper() {

        // This SDK event, not onWaitingcard, is the one that tells the caller to present a card.
        Log.d(TAG, "onWaitingOper: ");
        if (mCommonListener != null) {
            mCommonListener.onWaitingCard();
        }
    }

    @Override
    public void onNfcSwipingcard() {
        Log.d(TAG, "onNfcSwipingcard: ");
    }

    @Override
    public void onICWaitingOper() {
        Log.d(TAG, "onICWaitingOper: ");
    }

    @Override
    public void onShowMessage(String s) {
        Log.d(TAG, "onShowMessage: " + s);
    }

    @Override
    public void discoverOneDevice(DeviceInfo deviceInfo) {
        Log.d(TAG, "discoverOneDevice 发现设备:" + deviceInfo.name + " MAC:" + deviceInfo.identifier);
        // In ID-only mode each discovered device is reported on its own, with no filtering or
        // deduplication.
        if (UenPosManager.getInstance().isOnlyGetDeviceId()) {
            PosBtDevice posBtDevice = new PosBtDevice(deviceInfo.getName(), deviceInfo.getIdentifier());
            if (mCommonListener != null) {
                mCommonListener.onFoundBtDevice(posBtDevice);
            }
        } else {
            // Without a terminal number no device can be matched, so the device is reported as a
            // connection error and ignored.
            if (TextUtils.isEmpty(mTerNo)) {
                Log.d(TAG, "未获取到用户终端号，无法连接终端");
                mCommonListener.onPosCommonError(100, "连接终端失败，请重试");
                return;
            }
            // The name match is exact and case-sensitive, so terminal number "A1" matches a device
            // named "A1" but not "a1". Each matching device in a scan produces its own success
            // report.
            if(mTerNo.equals(deviceInfo.getName())){
                if(mCommonListener!=null){
                    // The flag is set only when a listener exists. With no listener,
                    // discoverComplete therefore still sees it as false.
                    isSearchDeviceSuc = true;
                    PosBtDevice posBtDevice = new PosBtDevice(deviceInfo.getName(), deviceInfo.getIdentifier());
                    mCommonListener.onSearchResult(true, posBtDevice);
                }
            }
        }
    }

    @Override
    public void discoverComplete() {
        Log.d(TAG, "discoverComplete: ");
        //未搜索到设备
        if (mCommonListener != null && !isSearchDeviceSuc) {
            mCommonListener.onSearchResult(false, null);
        }
        isSearchDeviceSuc = false;
    }

    @Override
    public void disConnected() {
        Log.d(TAG, "disConnected: ");
        if (mCommonListener != null) {
            // A disconnect is reported as connection state false rather than as an error.
            mCommonListener.onConnectedDevice(false);
        }
    }
}
