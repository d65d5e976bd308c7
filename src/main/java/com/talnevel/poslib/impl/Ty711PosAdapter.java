/*
 * Drives a card terminal through the vendor DeviceApi and reports results through the
 * IPosCommonListener given to initPos. initPos must run first, because the device calls return
 * early while mDeviceApi is null. Events raised by the SDK reach the same listener through a
 * Ty711Listener delegate, while key, tag-59, MAC and PIN results are pushed straight to it.
 * Discovery uses the shared BtClientManager client: matchScanBtDeviceByName turns Bluetooth on if
 * needed and looks for one exact terminal name, while searchBtDevice runs the same scan with no
 * target and relies on the only-get-device-id mode to report prefixed devices.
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
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.data.PosType;
import com.talnevel.poslib.listener.Ty711Listener;
import com.whty.bluetoothsdk.util.Utils;
import com.whty.tymposapi.DeviceApi;
import com.whty.tymposapi.IDeviceDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Ty711PosAdapter implements IPosCommonController {
    private static final String TAG = "Ty711PosAdapter";

    private Context mContext;
    private DeviceApi mDeviceApi;
    private IPosCommonListener mPosListener;
    private IDeviceDelegate mTy711Listener;
    private PosInfo posInfo;

    // 匹配设备是否成功
    private boolean isMatchDeviceSuc = false;

    @Override
    public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
        this.mContext = context;
        this.mPosListener = listener;
        this.posInfo = posInfo;

        // The wrapper forwards the SDK's delegate callbacks to the same listener, so connection
        // and card events arrive where the direct calls below report.
        mTy711Listener = new Ty711Listener(listener);
        mDeviceApi = new DeviceApi(context);
        // The delegate is set before initDevice so that no event raised during initialisation or a
        // later connect goes unheard.
        mDeviceApi.setDelegate(mTy711Listener);

        // 需要校验连接状态
        UenPosManager.getInstance().setShouldCheckConnectStatus(true);

        // The boolean from initDevice is passed back unchanged; the fields above are kept even on
        // failure, so the null checks in other methods still pass.
        if (mDeviceApi.initDevice("BlueToothDevice")) {
            Log.d(TAG, "TY711 初始化成功！");
            return true;
        } else {
            Log.e(TAG, "TY711 初始化失败！");
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        if (mDeviceApi == null) return false;
        return mDeviceApi.isConnected();
    }

    @Override
    public void matchScanBtDeviceByName(final Context context, String deviceName) {
        // Drops the two characters at index 3 and 4 to get the Bluetooth name to look for, e.g.
        // "ABCDEFGH" gives "ABC" + "FGH" = "ABCFGH"; a name shorter than five characters throws
        // here.
        final String terNo = deviceName.substring(0, 3) + deviceName.substring(5);
        if (!BtClientManager.getClient(context).isBluetoothOpened()) {
            // With Bluetooth off, the search is deferred until the adapter reports it has turned
            // on, and openBluetooth below starts that.
            BtClientManager.getClient(context)
                           .registerBluetoothStateListener(new BluetoothStateListener() {
                               @Override
                               public void onBluetoothStateChanged(boolean openOrClosed) {
                                   if (openOrClosed) {
                                       // The listener removes itself on the first "opened" event,
                                       // so one call leads to one search even if Bluetooth is
                                       // toggled again later; a "closed" event leaves it
                                       // registered.
                                       BtClientManager.getClient(context)
                                                      .unregisterBluetoothStateListener(this);
                                       searchDevice(context, terNo);
                                   }
                               }
                           });
            BtClientManager.getClient(context).openBluetooth();
        } else {
            searchDevice(context, terNo);
        }
    }

    @Override
    public void stopSearchDevice() {
        BtClientManager.getClient(mContext).stopSearch();
    }

    @Override
    public void connectDevice(BluetoothDevice device) {

    }

    @Override
    public void connectDevice(String address) {
        if (mDeviceApi == null) {
            return;
        }
        // An empty or null address is ignored silently, with no callback to the listener.
        if (!TextUtils.isEmpty(address)) {
            mDeviceApi.connectDevice(address);
        }
    }

    @Override
    public void getDeviceId() {
        if (mDeviceApi == null) {
            return;
        }
        // The serial number is read synchronously on the caller's thread and handed straight to
        // the listener; mPosListener is not null-checked here.
        mPosListener.getDeviceId(mDeviceApi.getDeviceSN());
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        if (mDeviceApi == null) {
            return;
        }
        // The SDK returns one flag per key in the order data, PIN, MAC; the update counts as
        // successful only if all three are true, so any single failure reports false.
        boolean[] res = mDeviceApi.updateWorkingKey(desKey, pinKey, macKey);
        if (res[0] && res[1] && res[2]) {
            Log.d(TAG, "updateWorkingKey: 写入密钥成功");
            if (mPosListener != null) {
                mPosListener.updateWorkingKeyResult(true);
            }
        } else {
            Log.e(TAG, "updateWorkingKey: 写入密钥失败--->" + res.toString());
            if (mPosListener != null) {
                mPosListener.updateWorkingKeyResult(false);
            }
        }
    }


    @Override
    public void setExtraInfo(Map<String, String> info) {

    }

    @Override
    public void swipeCard(String amount) {
        if (mDeviceApi == null) {
            return;
        }
        if (posInfo.getPosType() == null) {
            return;
        }

        // The terminal time is built here as yyyyMMddHHmmss; substring(2) below drops the century,
        // so the SDK receives 12 digits in yyMMddHHmmss form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
                                                                 Locale.getDefault());
        String terminalTime = simpleDateFormat.format(new Date());
        Log.d(TAG, "terminalTime:" + terminalTime);


        HashMap<String, String> ret;
        //QR10的交易条码
        if (posInfo.getPosType() == PosType.QR10) {
            String base = "www.baidu.com";
            // The amount is sent with its decimal point removed, e.g. "12.34" becomes "1234"; QR10
            // terminals use the QR-code read with a longer byte timeout argument (100 against 60).
            ret = mDeviceApi.readCardWithQRCode(amount.replace(".", ""), terminalTime.substring(2),
                                                (byte) 0,
                                                (byte) 100, base, (byte) 4);
        } else {
            ret = mDeviceApi.readCard(amount.replace(".", ""), terminalTime.substring(2), (byte) 0,
                                      (byte) 60,
                                      (byte) 7);
        }
        if (ret != null && "9000".equals(ret.get("errorCode"))) {
            String icDATA = ret.get("icData");
            Log.d(TAG, "icData empty = " + TextUtils.isEmpty(icDATA));
        }
    }

    @Override
    public void cancleTrans() {
        if (mDeviceApi == null) {
            return;
        }
        mDeviceApi.cancel();
    }

    @Override
    public String getTag59() {
        if (mDeviceApi == null) {
            return null;
        }

        // The field-59 read runs on a new thread, so the result only ever arrives through
        // onReturnTag59; the return value below is always null for a connected device.
        new Thread() {
            @Override
            public void run() {
                String tag59 = mDeviceApi.getIso8583Feild59();
                mPosListener.onReturnTag59(tag59);
            }
        }.start();

        return null;
    }

    @Override
    public String calMacData(String macMeta, Map<String, Object> extraInfo) {
        if (mDeviceApi == null) {
            return null;
        }
        // The bytes MACed come from UenPosManager's stored MAC meta, while the odd-length test
        // below looks at the macMeta argument; a trailing "0" pads the hex text when that argument
        // has odd length.
        String tmpData = UenPosManager.getInstance().getMacMeta();
        if (macMeta.length() % 2 != 0) {
            tmpData += "0";
        }
        // The MAC is computed with master key index 0, and the result goes to onReturnCalMac
        // rather than being returned.
        String cmdResult = mDeviceApi.getMacWithMKIndex(0,
                                                        Utils.hexString2Bytes(
                                                                tmpData));
        mPosListener.onReturnCalMac(cmdResult);
        return null;
    }

    @Override
    public String encPin(String pin, Map<String, String> extraInfo) {
        if (mDeviceApi == null || mPosListener == null) {
            return null;
        }
        // The PIN is encrypted with key index 0; a null map reports null to the listener,
        // otherwise the "encPinblock" entry is forwarded even if it is absent.
        HashMap<String, String> ret = mDeviceApi.getEncPinblock(pin, (byte) 0);
        if (ret != null) {
            Log.d(TAG,
                  "pinErrorCode:" + ret.get("pinErrorCode"));
            Log.d(TAG, "加密后的pin已返回");
            mPosListener.onReturnBlockedPin(ret.get("encPinblock"));
        } else {
            mPosListener.onReturnBlockedPin(null);
        }
        return null;
    }

    @Override
    public void notifyTransComplete() {
        if (mDeviceApi == null) {
            return;
        }
        mDeviceApi.confirmTransaction();
    }

    @Override
    public void getBlockPin() {

    }

    @Override
    public void destorySDK() {
        if (mDeviceApi == null) {
            return;
        }
        // Any running transaction is cancelled before the link is dropped.
        mDeviceApi.cancel();
        mDeviceApi.disconnectDevice();
    }

    @Override
    public void doExtraAction(int code, Map<String, String> info) {

    }

    @Override
    public void searchBtDevice(Context context) {
        Log.d(TAG, "searchBtDevice: 111");
        // A null target name means no device can satisfy the exact-name branch, so this scan only
        // reports devices when UenPosManager is in only-get-device-id mode.
        searchDevice(context, null);
    }

    /**
     * Shared by both discovery entry points; deviceName is the exact Bluetooth name to match, or
     * null.
     */
    private void searchDevice(final Context context, final String deviceName) {
        // Reset so that a match from an earlier scan does not make this scan ignore every device.
        isMatchDeviceSuc = false;
        // The scan runs in three phases in order: BLE for 3000 ms repeated 3 times, classic for
        // 5000 ms, then BLE for 2000 ms.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000)
                .build();
        BtClientManager.getClient(context)
                       .search(request, new SearchResponse() {
                           @Override
                           public void onSearchStarted() {
                               Log.d(TAG, "onSearchStarted");
                           }

                           @Override
                           public void onDeviceFounded(SearchResult device) {
                               Log.d(TAG, "onDeviceFounded--> " + device.getName() + " " +
                                          device.getAddress());
                               // 看是只要 mac 地址，还是匹配对应终端号
                               if (UenPosManager.getInstance().isOnlyGetDeviceId()) {
                                   // In only-get-device-id mode, each device whose name starts
                                   // with the configured prefix is reported, including the same
                                   // device if it is found again; unnamed devices or a missing
                                   // prefix are skipped.
                                   if (device.getName() == null ||
                                       posInfo.getPrefix() == null) {
                                       return;
                                   }
                                   if (device.getName()
                                             .startsWith(posInfo.getPrefix())) {
                                       PosBtDevice posBtDevice = new PosBtDevice(device.getName(),
                                                                                 device.getAddress());
                                       if (mPosListener != null) {
                                           mPosListener.onFoundBtDevice(posBtDevice);
                                       }
                                   }
                               } else {
                                   // 已经匹配成功，不再往下走了
                                   if (isMatchDeviceSuc) {
                                       return;
                                   }
                                   // The name must equal the derived terminal number exactly, so
                                   // "ABCFGH" does not match "ABCFGH1".
                                   if (device.getName() != null &&
                                       device.getName()
                                             .equals(deviceName)) {
                                       Log.d(TAG, "已找到匹配终端");
                                       // The flag is set before stopping the scan, so any later
                                       // onDeviceFounded call for this scan returns early and the
                                       // success callback fires once.
                                       isMatchDeviceSuc = true;
                                       stopSearchDevice();
                                       if (mPosListener != null) {
                                           mPosListener.onSearchResult(true,
                                                                       new PosBtDevice(device.getName(),
                                                                                       device.getAddress()));
                                       }
                                   }
                               }
                           }

                           @Override
                           public void onSearchStopped() {
                               Log.d(TAG, "onSearchStopped");
                               // Outside only-get-device-id mode, a stopped scan always reports
                               // onSearchResult(false, null), including after a match was already
                               // reported.
                               if (UenPosManager.getInstance()
                                                .isOnlyGetDeviceId()) {
                                   return;
                               }
                               if (mPosListener != null) {
                                   mPosListener.onSearchResult(false, null);
                               }
                           }

                           @Override
                           public void onSearchCanceled() {
                               Log.d(TAG, "onSearchCanceled");
                           }
                       });
    }
}
