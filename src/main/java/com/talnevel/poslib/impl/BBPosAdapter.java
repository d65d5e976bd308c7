package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bbpos.wisepad.WisePadController;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.talnevel.poslib.bluetooth.BtClientManager;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.listener.BBPosListener;

import java.util.Hashtable;
import java.util.Map;

/**
 * Adapter over the BBPOS WisePadController (M188, M368, M380). Results reach the caller through BBPosListener.
 * A chip card takes two swipeCard calls: the first checks the card; for a chip card BBPosListener fills its
 * card data and reports updateWorkingKeyResult(true), on which the caller swipes again and the EMV run starts
 * with that data. Its steps come back as onTransData 502-505 and are answered by doExtraAction 101-104.
 */
public class BBPosAdapter implements IPosCommonController, BBPosListener.BBPosCallback {

    private static final String TAG = "BBPosAdapter";
    private Context mContext;
    private IPosCommonListener mPoslistener;
    private BBPosListener bbPosListener;
    private WisePadController wisePadController;
    private boolean isMatchDeviceSuc;

    @Override
    public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
        mContext = context;
        mPoslistener = listener;
        bbPosListener = new BBPosListener(listener, posInfo, this);
        wisePadController = new WisePadController(context, bbPosListener);
        return true;
    }

    @Override
    public boolean isConnected() {
        return wisePadController.isConnected();
    }

    @Override
    public void matchScanBtDeviceByName(Context context, final String deviceName) {
        // An empty name returns without searching or any callback.
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        isMatchDeviceSuc = false;
        SearchRequest request = new SearchRequest.Builder().searchBluetoothClassicDevice(10000).build();
        BtClientManager.getClient(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d(TAG, "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                if (!isMatchDeviceSuc && deviceName.equals(device.getName())) {
                    isMatchDeviceSuc = true;
                    stopSearchDevice();
                    mPoslistener.onSearchResult(true, new PosBtDevice(device.getName(), device.getAddress()));
                }
            }

            @Override
            public void onSearchStopped() {
                if (!isMatchDeviceSuc) {
                    mPoslistener.onSearchResult(false, null);
                }
            }

            @Override
            public void onSearchCanceled() {
                Log.d(TAG, "onSearchCanceled");
            }
        });
    }

    @Override
    public void searchBtDevice(Context context) {
        // The readers found come back through onReturnScanResults.
        wisePadController.startBTv2Scan(60);
    }

    @Override
    public void stopSearchDevice() {
        wisePadController.stopBTv2Scan();
        BtClientManager.getClient(mContext).stopSearch();
    }

    @Override
    public void connectDevice(String address) {
        Log.d(TAG, "connectDevice");
        wisePadController.startBTv2(address);
    }

    @Override
    public void connectDevice(BluetoothDevice device) {

    }

    @Override
    public void getDeviceId() {
        wisePadController.getDeviceInfo();
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        // The listener keeps the keys for the EMV run; the reader keeps them for swipes, PIN and MAC.
        bbPosListener.setWorkingKeys(desKey, pinKey, macKey);
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("encPinKey", pinKey);
        keys.put("encDataKey", desKey);
        keys.put("encMacKey", macKey);
        wisePadController.injectSessionKey(keys);
        mPoslistener.updateWorkingKeyResult(true);
    }

    @Override
    public void swipeCard(String amount) {
        Log.d(TAG, "[swipeCard] amount: " + amount);
        Hashtable<String, Object> cardData = bbPosListener.getCardData();
        if (cardData.isEmpty()) {
            wisePadController.checkCard(WisePadController.CheckCardMode.SWIPE_OR_INSERT);
        } else {
            // A chip card was found by the first pass: the EMV run takes the data once.
            Hashtable<String, Object> emvData = new Hashtable<>(cardData);
            cardData.clear();
            wisePadController.startEmv(emvData);
        }
    }

    @Override
    public void cancleTrans() {
        bbPosListener.getCardData().clear();
        wisePadController.cancelCheckCard();
    }

    @Override
    public String getTag59() {
        // This terminal supplies no tag 59; null is reported and returned.
        mPoslistener.onReturnTag59(null);
        return null;
    }

    @Override
    public String calMacData(String macMeta, Map<String, Object> extraInfo) {
        // The MAC comes back through onReturnEncryptDataResult.
        wisePadController.encryptData(macMeta);
        return null;
    }

    @Override
    public String encPin(String pin, Map<String, String> extraInfo) {
        // The PIN typed in the app, bound to the card the reader read; it comes back through
        // onReturnEncryptPinResult.
        wisePadController.encryptPin(pin);
        return null;
    }

    @Override
    public void notifyTransComplete() {

    }

    @Override
    public void setExtraInfo(Map<String, String> info) {

    }

    /**
     * 101 sets the amount ("amount", yuan), 102 answers a PIN entry request, 103 confirms the trade, 104 answers
     * the online request: the trade goes online after the card data is out, so the reader is told to go on (8A 00).
     */
    @Override
    public void doExtraAction(int code, Map<String, String> info) {
        Log.d(TAG, "doExtraAction: " + code);
        switch (code) {
            case 101:
                wisePadController.setAmount(info.get("amount"));
                break;
            case 102:
                wisePadController.bypassPinEntry();
                break;
            case 103:
                wisePadController.sendFinalConfirmResult(true);
                break;
            case 104:
                wisePadController.sendOnlineProcessResult("8A023030");
                break;
        }
    }

    @Override
    public void getBlockPin() {
        // The PIN typed on the reader comes back through onReturnPinEntryResult.
        wisePadController.startPinEntry();
    }

    @Override
    public void destorySDK() {
        wisePadController.stopBTv2();
    }

    @Override
    public void showCardNo(String cardNo) {
        Log.d(TAG, "showCardNo");
    }
}
