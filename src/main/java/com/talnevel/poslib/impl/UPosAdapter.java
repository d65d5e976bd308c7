/*
 * Adapts a POSManage card reader, obtained from POSManage.getInstance in initPos, to the
 * IPosCommonController interface, with the IPosCommonListener from initPos receiving all results.
 * Discovery scans through the shared BtClientManager client and reports devices whose names carry
 * a prefix or end with a given suffix. Connecting only hands the address to the reader. Sign-in
 * and device-id reads run on their own threads, while swipeCard blocks the caller for the whole
 * trade. swipeCard builds a SwipeCardInfo from the reader's result getters and keeps the decoded
 * MAC text in mMacData, which calMacData later returns, so a MAC is available only after a
 * successful swipe on the same adapter.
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
import com.talnevel.poslib.data.SwipeCardInfo;

import fncat.qpos.Controller.POSManage;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class UPosAdapter implements IPosCommonController {
    private static final String TAG = "UPosAdapter";

    private Context mContext;
    private POSManage mPosController;
    private IPosCommonListener mPosListener;
    /**
     * Filled by swipeCard from the reader's trade result and read back by calMacData; it stays
     * null until a swipe gets past the empty-field check.
     */
    private String mMacData = null;
    private PosInfo posInfo;
    /**
     * Kept so that a repeated searchBtDevice call can unregister the previous listener instead of
     * stacking several of them.
     */
    private BluetoothStateListener mBtStateListener;

    // 固定秘钥值
    private final byte[] mFakeKey = new byte[]{
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    @Override
    public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
        this.mContext = context;
        this.mPosListener = listener;
        this.posInfo = posInfo;

        // The same reader code is passed to getInstance and changeReader; initPos reports success
        // without checking any result.
        mPosController = POSManage.getInstance(0xB1);
        mPosController.changeReader(0xB1);
        mPosController.setDebugMode(true);
        return true;
    }

    @Override
    public boolean isConnected() {
        return mPosController.isConnected();
    }

    @Override
    public void matchScanBtDeviceByName(Context context, String deviceName) {
        searchDevice(context, deviceName);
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
        if (mPosController == null) {
            return;
        }
        // The outcome of setting the address is reported straight back through onConnectedDevice
        // on the caller's thread.
        boolean res = mPosController.SetBlueToothAddress(address);
        if (mPosListener != null) {
            mPosListener.onConnectedDevice(res);
        }
    }

    @Override
    public void getDeviceId() {
        if (mPosController == null || mPosListener == null) {
            return;
        }
        // The terminal-id read is moved off the caller's thread; all results come back through
        // getDeviceId and onTransData.
        new Thread() {
            @Override
            public void run() {
                getPosDeviceId();
            }
        }.start();
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        if (mPosController == null || mPosListener == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // The DES key must be set before doSignIn, which receives the three working keys
                // joined in data, PIN, MAC order; a return of 0 is the only code treated as
                // success.
                mPosController.setDesKey(mFakeKey);
                int r = mPosController.doSignIn(desKey + pinKey + macKey);
                Log.d(TAG, "upos硬件设备签到 = " + r);
                mPosListener.updateWorkingKeyResult(r == 0);
            }
        }.start();
    }

    @Override
    public void setExtraInfo(Map<String, String> info) {

    }

    @Override
    public void swipeCard(String amount) {
        Log.d(TAG, "swipeCard: amount=" + amount);
        if (mPosController == null) {
            return;
        }

        // 通知连接卡直接跳到插卡界面
        if (mPosListener != null) {
            mPosListener.onWaitingCard();
        }

        String macMeta = UenPosManager.getInstance().getMacMeta();
        int flag;
        // A balance query sends an empty amount; otherwise the decimal point is removed, e.g.
        // "100.00" becomes "10000". Both calls pass a fresh three-digit random string, the stored
        // MAC meta and a 180 timeout.
        if (PosConfig.businessType == BusinessType.BALANCE_QUERY) {
            flag = mPosController.doTradeUnit("", 1, getRadomString(),
                                              macMeta, 180);
        } else {
            flag = mPosController.doTradeUnit(amount.replace(".", ""),
                                              1,
                                              getRadomString(),
                                              macMeta,
                                              180);
        }

        if (flag == 0) {
            // After the trade starts, the reader waits up to the same 180 for the cardholder; any
            // result other than 0 or 128 ends with error 100.
            flag = mPosController.waitUser(180);
            if (flag != 0 && flag != 128) {
                mPosListener.onPosCommonError(100, "请重新刷卡");
                return;
            }

            String cardNo = mPosController.getTradeResultCardInfo();
            String pinData = mPosController.getTradeResultCardPwd();
            // The reader returns the MAC as hex text; it is decoded to characters here and kept
            // for calMacData.
            mMacData = hexStr2Str(mPosController.getTradeResultMacString());
            if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(pinData) ||
                TextUtils.isEmpty(mMacData)) {
                mPosListener.onPosCommonError(100, "请重新刷卡");
                return;
            }
            // The encrypted track sent on is the card info with its first two characters removed.
            String track = mPosController.getTradeResultCardInfo()
                                         .substring(2);
            String icdat = mPosController.getPBOCTradeMessage();

            SwipeCardInfo swipeCardInfo = new SwipeCardInfo();

            // A PBOC message of length 24 or 4 is treated as magnetic stripe and any other length
            // as IC. For a 40-character message, the IC data is characters 4 to 31 and the card
            // sequence number is the last two characters.
            if (icdat.length() != 24 && icdat.length() != 4) {//IC卡
                String carsnq = icdat.substring(icdat.length() - 2);
                String icCardData = icdat.substring(4, icdat.length() - 8);
                swipeCardInfo.setCardType(0);
                swipeCardInfo.setCardNumber(cardNo);
                swipeCardInfo.setPin(pinData);
                swipeCardInfo.setEncTrack2(track);
                swipeCardInfo.setIcData(icCardData);
                swipeCardInfo.setCardSeqNum(carsnq);
            } else {//磁条卡
                swipeCardInfo.setCardType(1);
                swipeCardInfo.setCardNumber(cardNo);
                swipeCardInfo.setPin(pinData);
                swipeCardInfo.setEncTrack2(track);
            }
            if (mPosListener != null) {
                Log.d(TAG, "swipeCard: " + swipeCardInfo.getCardType());
                mPosListener.onSwipeCardData(swipeCardInfo);
            }
        } else {
            mPosListener.onPosCommonError(100, "请重新刷卡");
        }
    }

    @Override
    public void cancleTrans() {

    }

    @Override
    public String getTag59() {
        // No tag 59 is read from this reader; the listener is always given null.
        mPosListener.onReturnTag59(null);
        return null;
    }

    /**
     * No new MAC is computed; the value captured by the last successful swipeCard is both reported
     * and returned, and both are null if no swipe has succeeded.
     */
    @Override
    public String calMacData(String macMeta, Map<String, Object> extraInfo) {
        if (mPosListener != null) {
            mPosListener.onReturnCalMac(mMacData);
        }
        return mMacData;
    }

    @Override
    public String encPin(String pin, Map<String, String> extraInfo) {
        return null;
    }

    @Override
    public void notifyTransComplete() {

    }

    @Override
    public void getBlockPin() {

    }

    @Override
    public void destorySDK() {
        // The running trade is abandoned before the reader is destroyed; clearing the field makes
        // the null-checked methods return early afterwards.
        mPosController.giveup();
        mPosController.Destroy();
        mPosController = null;
    }

    @Override
    public void doExtraAction(int code, Map<String, String> info) {

    }

    @Override
    public void searchBtDevice(Context context) {
        // With Bluetooth off, the scan waits for the adapter to turn on. The listener is not
        // removed after it fires, so each later "opened" event starts another scan until this
        // method replaces it.
        if (!BtClientManager.getClient(context).isBluetoothOpened()) {
            if (mBtStateListener != null) {
                BtClientManager.getClient(context)
                               .unregisterBluetoothStateListener(mBtStateListener);
            }
            mBtStateListener = new BluetoothStateListener() {
                               @Override
                               public void onBluetoothStateChanged(boolean openOrClosed) {
                                   if (openOrClosed) {
                                       searchDevice(context);
                                   }
                               }
                           };
            BtClientManager.getClient(context)
                           .registerBluetoothStateListener(mBtStateListener);
            BtClientManager.getClient(context).openBluetooth();
        } else {
            searchDevice(context);
        }
    }

    /**
     * A scan with no target: every named device whose name starts with the configured prefix, or
     * "UPOS" when that prefix is empty, is reported through onFoundBtDevice.
     */
    private void searchDevice(final Context context) {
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
                               String prefix = posInfo.getPrefix();
                               if (TextUtils.isEmpty(prefix)) {
                                   prefix = "UPOS";
                               }
                               if (mPosListener != null && device.getName() != null &&
                                   device.getName()
                                         .startsWith(prefix)) {
                                   mPosListener.onFoundBtDevice(
                                           new PosBtDevice(device.getName(),
                                                           device.getAddress()));
                               }
                           }

                           @Override
                           public void onSearchStopped() {
                               Log.d(TAG, "onSearchStopped");
                               // Outside only-get-device-id mode, the end of a scan is reported as
                               // onSearchResult(false, null), even if devices were found.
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

    /**
     * Matches on the tail of the requested name: characters from index 6 on must end a found name
     * that starts with "UPOS". E.g. "ABCDEF1234" gives "1234", which matches "UPOS-1234".
     */
    private void searchDevice(final Context context, String deviceName) {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000)
                .build();
        final String formatName = deviceName.substring(6);
        Log.d(TAG, "searchDevice: formatName = " + formatName);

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
                               // The scan is not stopped on a match, so each matching sighting
                               // reports success again, and the stop callback below still reports
                               // failure afterwards.
                               if (device.getName() != null &&
                                   device.getName()
                                         .startsWith("UPOS") &&
                                   device.getName()
                                         .endsWith(formatName) &&
                                   mPosListener != null) {
                                   Log.d(TAG, "onDeviceFounded: find it");
                                   mPosListener.onSearchResult(true, new PosBtDevice(
                                           device.getName(), device.getAddress()));
                               }
                           }

                           @Override
                           public void onSearchStopped() {
                               Log.d(TAG, "onSearchStopped");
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

    /**
     * Runs on the worker thread started by getDeviceId. An exception or a non-zero result reports
     * a null id, and success reports the id before the PSAM value.
     */
    private void getPosDeviceId() {
        int flag;
        try {
            flag = mPosController.doGetTerminalID();
        } catch (Exception e) {
            mPosListener.getDeviceId(null);
            return;
        }
        if (flag != 0) {
            mPosListener.getDeviceId(null);
            return;
        }
        String PSAM = mPosController.getTerminalIDTid();
        final String devId = mPosController.getTerminalIDPid();
        Log.i(TAG, "UPOS devId = " + devId + "---PSAM = " + PSAM);

        if (!TextUtils.isEmpty(devId)) {
            mPosListener.getDeviceId(devId);
            // The value from getTerminalIDTid is passed on as transaction data with code 501, only
            // when a device id was found.
            mPosListener.onTransData(501, PSAM, null);
        } else {
            mPosListener.getDeviceId(null);
        }
    }

    /**
     * Builds three independent decimal digits, e.g. "047", giving 1000 possible values; leading
     * zeros are kept because each digit is appended as text.
     */
    private String getRadomString() {
        Random rm = new SecureRandom();
        return String.valueOf(rm.nextInt(10)) +
               String.valueOf(rm.nextInt(10)) +
               String.valueOf(rm.nextInt(10));
    }

    /**
     * Pairs hex digits into bytes and decodes them with the platform default charset, e.g. "41 42"
     * becomes "AB". Spaces are removed and lowercase is accepted. An odd final digit is ignored
     * because the byte count is length / 2.
     */
    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        String s = hexStr.toString()
                         .trim()
                         .replace(" ", "")
                         .toUpperCase(Locale.US);
        char[] hexs = s.toCharArray();
        byte[] bytes = new byte[s.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) << 4;
            n |= str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }
}
