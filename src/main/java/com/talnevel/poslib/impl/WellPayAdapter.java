/*
 * Adapts a card reader obtained from XmsMposReader to the IPosCommonController contract and passes
 * outcomes to the IPosCommonListener given to initPos. initPos must run first: it stores the
 * context, listener and PosInfo, and creates the reader and the WellPayListener used for card
 * reads; later calls such as connectDevice use the reader without a null check. Discovery goes
 * through BtClientManager: matchScanBtDeviceByName turns Bluetooth on if needed, then searchDevice
 * filters by the PosInfo prefix and either reports each passing device or stops at the first exact
 * name match. Connection, serial lookup, key loading, card reading, MAC and PIN work are then
 * delegated to the reader.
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
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.bluetooth.BtClientManager;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.BusinessType;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.listener.WellPayListener;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.MposDeviceInfo;
import com.fennevia.xms.mpos.reader.PublicInterface;
import com.fennevia.xms.mpos.xmsreader.XmsMposReader;

import java.util.Map;

public class WellPayAdapter implements IPosCommonController {

    private static final String TAG = "WellPayAdapter";

    /**
     * Kept from initPos for stopSearchDevice, which takes no context of its own.
     */
    private Context mContext;
    private XmsMposReader reader;
    private WellPayListener readCardListener;
    private IPosCommonListener mPoslistener;
    private PosInfo posInfo;
    /**
     * Reset when each search starts; once an exact name match sets it, later devices in the same
     * search are ignored, so the match is reported once.
     */
    private boolean isMatchDeviceSuc;
    /**
     * Holds the pending Bluetooth-on listener so a repeated call while Bluetooth is off
     * unregisters the earlier one first, and only one search starts when Bluetooth comes on.
     */
    private BluetoothStateListener mBtStateListener;

    @Override
    public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
        mContext = context;
        mPoslistener = listener;
        this.posInfo = posInfo;
        reader = XmsMposReader.getInstance(context);
        // Wraps the same caller listener, so card-read events reach the caller too; getTag59 later
        // reads from this object.
        readCardListener = new WellPayListener(listener);
        return true;
    }

    @Override
    public boolean isConnected() {
        if (reader == null) return false;
        return reader.isConnect();
    }

    @Override
    public void matchScanBtDeviceByName(Context context, String deviceName) {
        // With Bluetooth off, the search is deferred until the state listener sees it opened;
        // otherwise it starts at once.
        boolean isBluetoothOpened = BtClientManager.getClient(context).isBluetoothOpened();
        if (!isBluetoothOpened) {
            if (mBtStateListener != null) {
                BtClientManager.getClient(context).unregisterBluetoothStateListener(mBtStateListener);
            }
            mBtStateListener = new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean openOrClosed) {
                    if (openOrClosed) {
                        // Unregisters itself on the first open event so a later off/on cycle does
                        // not start another search.
                        BtClientManager.getClient(context).unregisterBluetoothStateListener(this);
                        searchDevice(context, deviceName);
                    }
                }
            };
            BtClientManager.getClient(context).registerBluetoothStateListener(mBtStateListener);
            BtClientManager.getClient(context).openBluetooth();
        } else {
            searchDevice(context, deviceName);
        }
    }

    /**
     * deviceName may be null (from searchBtDevice); equals(null) is then false, so outside
     * device-id-only mode nothing matches and the search ends through onSearchStopped with
     * onSearchResult(false, null).
     */
    private void searchDevice(Context context, final String deviceName) {
        isMatchDeviceSuc = false;
        // The passes run in order, about 16 s in all if not stopped early: 3 x 3000 ms BLE, 5000
        // ms classic, 2000 ms BLE.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)   // 先扫BLE设备3次，每次3s
                .searchBluetoothClassicDevice(5000) // 再扫经典蓝牙5s
                .searchBluetoothLeDevice(2000)      // 再扫BLE设备2s
                .build();
        BtClientManager.getClient(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d(TAG, "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Log.d(TAG, "onDeviceFounded--> " + device.getName() + " " + device.getAddress());

                // 扫描过滤
                String prefix = "";
                // A null PosInfo or null prefix leaves the prefix empty, which turns the filter
                // off.
                if(null != posInfo){
                    if(null != posInfo.getPrefix()){
                        prefix = posInfo.getPrefix();
                    }
                }
                if(!TextUtils.isEmpty(prefix)){
                    boolean flagFound = false;
                    //如果不同前缀用英文 , 连接
                    String[] scanStrs = prefix.split(",");
                    for (int i = 0 ; i < scanStrs.length ; i ++){
                        if (device.getName().startsWith(scanStrs[i])) {
                            flagFound = true;
                            break;
                        }
                    }
                    if(!flagFound){
                        return;
                    }
                }

                // In device-id-only mode every device that passes the filter goes to
                // onFoundBtDevice and the search keeps running; otherwise only an exact,
                // case-sensitive name match is reported.
                if(UenPosManager.getInstance().isOnlyGetDeviceId()){
                    PosBtDevice info = new PosBtDevice(device.getName(),device.getAddress());
                    if (mPoslistener != null) {
                        mPoslistener.onFoundBtDevice(info);
                    }
                }else {
                    if (isMatchDeviceSuc) {
                        return;
                    }

                    if (device.getName().equals(deviceName)) {
                        Log.d(TAG, "已找到匹配终端");
                        isMatchDeviceSuc = true;
                        stopSearchDevice();

                        if (mPoslistener != null) {
                            mPoslistener.onSearchResult(true, new PosBtDevice(device.getName(), device.getAddress()));
                        }
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                Log.d(TAG, "onSearchStopped");

                // This failure report does not check isMatchDeviceSuc; outside device-id-only mode
                // it is sent whenever the library ends the search through this callback.
                if(!UenPosManager.getInstance().isOnlyGetDeviceId()){
                    if (mPoslistener != null) {
                        mPoslistener.onSearchResult(false, null);
                    }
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
        // Passes a null name, so results arrive only through onFoundBtDevice when device-id-only
        // mode is on.
        searchDevice(context,null);
    }

    @Override
    public void stopSearchDevice() {
        BtClientManager.getClient(mContext).stopSearch();
    }

    @Override
    public void connectDevice(String address) {
        Log.d(TAG, "connectDevice");
        // Reader events map to the caller: success gives onConnectedDevice(true); disconnect and
        // failure give onPosCommonError with code 100, and a failure with a null message is
        // dropped.
        reader.connectDeviceWithBluetooth(address, new PublicInterface.ConnectDeviceListener() {
            @Override
            public void deviceDisconnect() {
                Log.d(TAG, "deviceDisconnect: ");
                if (mPoslistener == null) return;
                mPoslistener.onPosCommonError(100, "设备已断开");
            }

            @Override
            public void connectSuccess() {
                Log.d(TAG, "connectSuccess: ");
                if (mPoslistener == null) return;
                mPoslistener.onConnectedDevice(true);
            }

            @Override
            public void connectFailed(String s) {
                if (mPoslistener != null && s != null) {
                    mPoslistener.onPosCommonError(100,s);
                }
            }
        });
    }

    @Override
    public void connectDevice(BluetoothDevice device) {}

    @Override
    public void getDeviceId() {
        Log.d(TAG, "getDeviceId");
        // Without a listener the call does nothing, not even the reader query.
        if (mPoslistener == null) return;
        if (!reader.isConnect()) {
            mPoslistener.onPosCommonError(100, "设备已断开");
            return;
        }
        // The serial is read synchronously from the reader's device info; an empty CSN is reported
        // as an error instead of an id.
        MposDeviceInfo devInfo = reader.getDeviceInfo();
        String deviceSn = devInfo.getCSN();
        if (TextUtils.isEmpty(deviceSn)) {
            mPoslistener.onPosCommonError(100, "获取sn失败");
        } else {
            mPoslistener.getDeviceId(deviceSn);
        }
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        Log.d(TAG, "updateWorkingKey");
        if (mPoslistener == null) return;
        // 每个密钥末尾8位为校验值
        String desCheck = desKey.substring(desKey.length() - 8);
        String pinCheck = pinKey.substring(pinKey.length() - 8);
        String macCheck = macKey.substring(macKey.length() - 8);
        desKey = desKey.substring(0,desKey.length() - 8);
        macKey = macKey.substring(0,macKey.length() - 8);
        pinKey = pinKey.substring(0,pinKey.length() - 8);
        // All three loads run even if an earlier one fails, in the order TDK, MAC, PIN; success is
        // reported only when all three return true.
        boolean res2 = reader.loadKey(PublicInterface.KeyType.TDK_KEY, StringUtil.hexStr2Bytes(desKey)/*desKey*/, StringUtil.hexStr2Bytes(desCheck)/*desKey校验值*/);
        boolean res1 = reader.loadKey(PublicInterface.KeyType.MAC_KEY, StringUtil.hexStr2Bytes(macKey)/*macKey*/, StringUtil.hexStr2Bytes(macCheck)/*macKey校验值*/);
        boolean res3 = reader.loadKey(PublicInterface.KeyType.PIN_KEY, StringUtil.hexStr2Bytes(pinKey)/*pinKey*/, StringUtil.hexStr2Bytes(pinCheck)/*pinKey校验值*/);
        if (res1 && res2 && res3) {
            Log.d(TAG, "updateWorkingKey: 写入密钥成功");
            mPoslistener.updateWorkingKeyResult(res1);
        } else {
            Log.d(TAG, "updateWorkingKey: 写入密钥失败");
            mPoslistener.updateWorkingKeyResult(false);
        }
    }

    /**
     * @param amount   交易金额
     */
    @Override
    public void swipeCard(String amount) {
        Log.d(TAG, "swipeCard");
        // The decimal point is simply removed: "12.50" becomes 1250 but "12.5" becomes 125, so the
        // number of decimals in the input sets the scale. An empty or null amount gives 0;
        // non-digit text makes parseLong throw.
        Long amounts = 0L;
        if(!TextUtils.isEmpty(amount)){
            amounts = Long.parseLong(amount.replace(".",""));
        }
        String tranTitle = "交易";
        PublicInterface.TradeType tradeType = PublicInterface.TradeType.GOODS_AND_SERVER;
        // PosConfig.businessType is shared static state; only a balance query changes title and
        // trade type, everything else runs as goods and services.
        if (PosConfig.businessType.equals(BusinessType.BALANCE_QUERY)) {
            tranTitle = "余额查询";
            tradeType = PublicInterface.TradeType.BALANCE_INQUIRY;
        }
        // Card data comes back asynchronously through readCardListener, not through a return
        // value.
        reader.readCard(tradeType, (long) amounts, 60, tranTitle,
                true, true, readCardListener);
    }

    @Override
    public void cancleTrans() {
        reader.cancelTrade();
    }

    @Override
    public String getTag59() {
        if (mPoslistener != null) {
            // Reports whatever readCardListener holds through onReturnTag59; the method itself
            // always returns null, and with no listener nothing is read.
            String tag59 = readCardListener.getTag59();
            mPoslistener.onReturnTag59(tag59);
        }
        return null;
    }

    @Override
    public String calMacData(String macMeta, Map<String, Object> extraInfo) {
        Log.d(TAG, "calMacData");
        // The hex input is converted to bytes for the reader and the result back to hex; that hex
        // is both sent to the listener and returned.
        byte[] macByte = reader.calMac(StringUtil.hexStr2Bytes(macMeta));
        String mac = StringUtil.byte2HexStr(macByte);
        if (mPoslistener != null) {
            mPoslistener.onReturnCalMac(mac);
        }
        return mac;
    }

    @Override
    public String encPin(String pin, Map<String, String> extraInfo) {
        // extraInfo must carry the card number under "pan"; a null map throws. The encrypted block
        // reaches the caller only through onReturnBlockedPin, since null is returned.
        String cardNo = extraInfo.get("pan");
        String encryptPin = reader.encClearPin(pin, cardNo);
        if(mPoslistener != null){
            mPoslistener.onReturnBlockedPin(encryptPin);
        }
        return null;
    }

    @Override
    public void getBlockPin() {}

    @Override
    public void destorySDK() {
        // Closes the device but keeps the reader and listeners, so later calls still go to the
        // same reader instance.
        reader.closeDevice();
    }

    @Override
    public void notifyTransComplete() {

    }

    @Override
    public void setExtraInfo(Map<String, String> info){

    }

    @Override
    public void doExtraAction(int code, Map<String, String> info) {

    }
}
