/*
 * Adapts the XDLPosManager SDK to the same IPosCommonController interface. initPos wraps the
 * common listener in a NewLandListener and gives it to the manager from sharedInstance. Most
 * methods here only start a request on that manager and return, so whatever the manager reports
 * reaches the wrapping listener. Discovery repeats the BtClientManager scan, prefix filter and
 * match rules of MfPosAdapter, and adds a name rewrite for ME30 terminals. Several methods return
 * early when no listener is set, so initPos must come first.
 */
package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.dranorix.manager.XDLPosManager;
import com.newland.depend.entity.CardReadEntity;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.bluetooth.BtClientManager;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.BusinessType;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.data.PosType;
import com.talnevel.poslib.listener.NewLandListener;

import java.util.Map;

public class NewLandAdapter implements IPosCommonController {
    private final static String TAG = "NewLandAdapter";
    private Context mContext;
    private IPosCommonListener mPoslistener;
    /**
     * Set on the first exact name match of a scan and cleared when a scan begins.
     */
    private boolean isMatchDeviceSuc;
    private NewLandListener newLandListener;
    private XDLPosManager xdlPosManager;
    private PosInfo posInfo;
    @Override
    public boolean initPos(Context context, PosInfo posInfo,IPosCommonListener uenPosBaseListener) {
        this.mContext = context;
        this.mPoslistener = uenPosBaseListener;
        this.posInfo = posInfo;
        newLandListener = new NewLandListener(mPoslistener);
        // The manager is created with the wrapping listener, which carries mPoslistener on to what
        // the SDK reports.
        xdlPosManager = XDLPosManager.sharedInstance(mContext, newLandListener);
        return true;
    }

    @Override
    public boolean isConnected() {
        return xdlPosManager.isConnected();
    }

    @Override
    public void matchScanBtDeviceByName(final Context context, final String deviceName) {
        // A null or empty name ends the call without any listener message.
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }

        // One-element array so the anonymous listener below can read the name chosen in the
        // branch.
        final String[] newDeviceName = new String[1];
        // For ME30 the char at index 4 is dropped before matching, so "ABCD-123" becomes
        // "ABCD123"; a name shorter than 5 chars throws.
        if (posInfo != null && posInfo.getPosType() == PosType.ME30) {
            newDeviceName[0] = deviceName.substring(0, 4) + deviceName.substring(5, deviceName.length());
            Log.d(TAG, "[matchScanBtDeviceByName] ME30 --- old devName = " + deviceName + " new devName = " + newDeviceName[0]);
        } else {
            newDeviceName[0] = deviceName;
        }

        if (!BtClientManager.getClient(context).isBluetoothOpened()) {
            // A new state listener is added on each call while Bluetooth is off; it removes itself
            // on the first open event and then starts the search.
            BtClientManager.getClient(context).registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean openOrClosed) {
                    if (openOrClosed) {
                        BtClientManager.getClient(context).unregisterBluetoothStateListener(this);
                        searchDevice(context, newDeviceName[0]);
                    }
                }
            });
            BtClientManager.getClient(context).openBluetooth();
        } else {
            searchDevice(context, newDeviceName[0]);
        }
    }

    private void searchDevice(final Context context, final String deviceName) {
        // The scan sequence, prefix filter, id-only reporting and first-exact-match stop all work
        // as in MfPosAdapter.searchDevice.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000).build();
        isMatchDeviceSuc = false;
        BtClientManager.getClient(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d(TAG, "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Log.d(TAG, "onDeviceFounded--> "+device.getName()+" "+device.getAddress());
                String prefix = "";
                if (posInfo != null && posInfo.getPrefix() != null) {
                    prefix = posInfo.getPrefix();
                }
                if (!TextUtils.isEmpty(prefix)) {
                    boolean flagFound = false;
                    String[] names = prefix.split(",");
                    for (int i = 0; i < names.length; i++) {
                        if (device.getName().startsWith(names[i])) {
                            flagFound = true;
                            break;
                        }
                    }
                    if (!flagFound) {
                        return;
                    }
                }
                if (UenPosManager.getInstance().isOnlyGetDeviceId()) {
                    PosBtDevice posBtDevice = new PosBtDevice(device.getName(), device.getAddress());
                    if (mPoslistener != null) {
                        mPoslistener.onFoundBtDevice(posBtDevice);
                    }
                    return;
                }
                if (isMatchDeviceSuc) {
                    return;
                }
                if (device.getName().equals(deviceName)) {
                    Log.d(TAG, "已找到匹配终端");
                    isMatchDeviceSuc = true;
                    stopSearchDevice();
                    if (mPoslistener != null) {
                        mPoslistener.onSearchResult(true,new PosBtDevice(device.getName(), device.getAddress()));
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                Log.d(TAG, "onSearchStopped");
                // Outside id-only mode the end of the scan is reported as a failed search.
                if (!UenPosManager.getInstance().isOnlyGetDeviceId() && mPoslistener != null) {
                    mPoslistener.onSearchResult(false,null);
                }
            }

            @Override
            public void onSearchCanceled() {
                Log.d(TAG, "onSearchCanceled");
            }
        });
    }

    @Override
    public void searchBtDevice(final Context context) {
        // A null name never matches, so device results come only in id-only mode.
        searchDevice(context,null);
    }

    @Override
    public void stopSearchDevice() {
        BtClientManager.getClient(mContext).stopSearch();
    }

    @Override
    public void connectDevice(String address) {
        Log.d(TAG, "connectDevice");
        if(mPoslistener == null){
            return;
        }
        // Only starts the connection; nothing is reported from here.
        xdlPosManager.connectBluetoothDevice(address);
    }

    @Override
    public void connectDevice(BluetoothDevice device) {

    }

    @Override
    public void getDeviceId() {
        Log.d(TAG, "getDeviceId");
        if(mPoslistener == null){
            return;
        }
        if(!xdlPosManager.isConnected()){
            mPoslistener.onPosCommonError(100,"设备已断开");
            return;
        }
        // Starts the info request; the reply comes through the listener given to the manager.
        xdlPosManager.getDeviceInfo();
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        Log.d(TAG, "updateWorkingKey");
        if(mPoslistener == null){
            return;
        }

        // Hex strings joined as PIN key, then the MAC key with its first 16 chars repeated in
        // front, then the track key; a 16-char MAC key therefore contributes 32 chars.
        String keys = pinKey + macKey.substring(0,16) + macKey + desKey;
        xdlPosManager.updateWorkingKey(keys);
    }

    @Override
    public void swipeCard(String amount) {
        Log.d(TAG, "[swipeCard] amount: " + amount);
        // The dot is removed but the amount stays a string, so "12.34" becomes "1234" without
        // being checked as a number.
        String s = amount.replace(".", "");
        Log.d(TAG, "[swipeCard] convert amount: " + s);

        // The listener is told to wait for a card before the read starts. The read uses a timeout
        // value of 60 and no fallback.
        mPoslistener.onWaitingCard();
        CardReadEntity cardReadTransferEntity = new CardReadEntity();
        cardReadTransferEntity.setSupportFallback(false);
        cardReadTransferEntity.setTimeout(60);
        // Trade type 1 for balance queries, 0 for every other business type.
        if (PosConfig.businessType.equals(BusinessType.BALANCE_QUERY)) {
            cardReadTransferEntity.setTradeType(1);
        }else {
            cardReadTransferEntity.setTradeType(0);
        }
        cardReadTransferEntity.setAmount(s);
        xdlPosManager.readCard(cardReadTransferEntity);
    }

    @Override
    public void cancleTrans() {
        Log.d(TAG, "cancleTrans");
        xdlPosManager.cancelTrade();
    }

    @Override
    public String getTag59() {
        Log.d(TAG, "getTag59");
        // Answers null both to the listener and as the return value.
        mPoslistener.onReturnTag59(null);
        return null;
    }

    @Override
    public String calMacData(String macMeta,Map<String, Object> extraInfo) {
        // The MAC result comes through the manager's listener, so the return value is null.
        xdlPosManager.calculateMac(macMeta);
        return null;
    }

    @Override
    public String encPin(String pin, Map<String, String> extraInfo) {
        // No PIN handling here; nothing is reported to the listener.
        return null;
    }

    @Override
    public void notifyTransComplete() {

    }

    @Override
    public void setExtraInfo(Map<String, String> info) {

    }

    @Override
    public void doExtraAction(int code, Map<String, String> info) {

    }

    @Override
    public void getBlockPin() {

    }

    @Override
    public void destorySDK() {
        // Only drops the device link; the manager and listener stay set.
        xdlPosManager.disconnectDevice();
    }
}
