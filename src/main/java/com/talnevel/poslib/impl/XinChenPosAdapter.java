/*
 * Adapts a Bluetooth POS terminal, driven through PeripheralInterface, to the IPosCommonController
 * contract. Each controller call becomes an asynchronous peripheral request, and the outcome is
 * reported through the single IPosCommonListener passed to initPos. initPos must run first: it
 * stores the context, config and listener, gets the peripheral interface and starts
 * connection-status listening, and most device calls return quietly while that interface is null.
 * Device discovery goes through BtClientManager, opening Bluetooth first when it is off. The MAC
 * key loaded by updateWorkingKey gates calMacData, and the card number from the last card read
 * feeds PIN-block calculation; destorySDK clears both and disconnects.
 */
package com.talnevel.poslib.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brilliance.shoushua.business.utility.HexTools;
import com.brilliance.shoushua.business.utility.Log_OC;
import com.brilliance.shoushua.jiaohang.PeripheralCallback;
import com.brilliance.shoushua.jiaohang.PeripheralInterface;
import com.brilliance.shoushua.jiaohang.PeripheralInterfaceFactory;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class XinChenPosAdapter implements IPosCommonController {

    private Context mContext;
    private static final String TAG = "XinChenPosAdapter";
    private PeripheralInterface mPeripheralInterface;
    private IPosCommonListener mPosListener;
    //成功匹配蓝牙名称的flag
    private boolean isMatchDeviceSuc;
    //载入下来的秘钥
    private String mDesKey = null;
    /**
     * The only cached key read back later: calMacData refuses to compute a MAC while it is null or
     * empty.
     */
    private String mMacKey = null;
    /**
     * Stored on a successful key load and cleared by destorySDK; no other method reads it.
     */
    private String mPinKey = null;
    //刷卡获取到的卡号
    private String mCardNum = null;

    /**
     * Supplies the optional comma-separated name-prefix filter applied to every discovered device.
     */
    private PosInfo posInfo;
    //蓝牙开启前等待的状态监听
    private BluetoothStateListener mBtStateListener;

    /**
     * Always returns true. The interface must be assigned before listenStatus runs, because
     * listenStatus returns early while it is null and no connection callbacks would then arrive.
     */
    @Override
    public boolean initPos(Context context, PosInfo info, IPosCommonListener listener) {
        mContext = context;
        posInfo = info;
        //获取PeripheralInterface
        mPeripheralInterface = PeripheralInterfaceFactory.getInstance(context);
        mPosListener = listener;
        //连接状态监听
        listenStatus();
        return true;
    }

    @Override
    public boolean isConnected() {
        // Before initPos has run there is no interface, so this reports not connected.
        if (mPeripheralInterface == null) {
            return false;
        }
        return mPeripheralInterface.isConnected();
    }

    //查找与指定名称一致的pos终端
    @Override
    public void matchScanBtDeviceByName(final Context context, final String deviceName) {
        // When Bluetooth is off, a one-shot state listener is registered and Bluetooth is asked to
        // open; the search starts only once the state change reports it opened.
        if (!BtClientManager.getClient(context).isBluetoothOpened()) {
            // 状态改变监听
            if (mBtStateListener != null) {
                // Drops the listener left by an earlier call that is still waiting, so repeated
                // calls while Bluetooth is off start a single search instead of several.
                BtClientManager.getClient(context).unregisterBluetoothStateListener(mBtStateListener);
            }
            mBtStateListener = new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean openOrClosed) {
                    if (openOrClosed) {//开启蓝牙
                        // Close events (false) are ignored and keep the listener registered; on
                        // open it removes itself before searching.
                        BtClientManager.getClient(context).unregisterBluetoothStateListener(this);
                        // Clears the field only if it still points to this listener, so a newer
                        // listener registered by a later call is not forgotten.
                        if (mBtStateListener == this) {
                            mBtStateListener = null;
                        }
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

    private void searchDevice(final Context context, final String deviceName) {
        // Reset for every search so a match from an earlier scan does not suppress this one.
        isMatchDeviceSuc = false;
        // Scan plan: 3 BLE rounds of 3 s, then 5 s classic, then 2 s BLE, about 16 s in all unless
        // stopSearchDevice ends it early after a match.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)   // 先扫BLE设备3次，每次3s
                .searchBluetoothClassicDevice(5000) // 再扫经典蓝牙5s
                .searchBluetoothLeDevice(2000)      // 再扫BLE设备2s
                .build();
        BtClientManager.getClient(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d(TAG, "onSearchStarted");
                if (mPosListener != null) {
                    mPosListener.onStartScanningDevice();
                }
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Log.d(TAG, "onDeviceFounded--> " + device.getName() + " " + device.getAddress());
                // Example: a prefix of "MP,XC" splits into "MP" and "XC", so "XC1234" passes and
                // "AB99" is dropped. Parts are not trimmed, so "MP, XC" would require a leading
                // space.
                String prefix = "";
                if (posInfo != null && posInfo.getPrefix() != null) {
                    prefix = posInfo.getPrefix();
                }
                //如果设置了前缀，则只显示前缀一致的设备
                if (!TextUtils.isEmpty(prefix)) {
                    boolean flagFound = false;
                    String preifxs[] = prefix.split(",");
                    for (int i = 0; i < preifxs.length; i++) {
                        if (device.getName().startsWith((preifxs[i]))) {
                            flagFound = true;
                            break;
                        }
                    }
                    if (flagFound == false) {
                        return;
                    }
                }

                //列出所有搜索到的蓝牙设备
                if (UenPosManager.getInstance().isOnlyGetDeviceId()) {
                    PosBtDevice posBtDevice = new PosBtDevice(device.getName(), device.getAddress());
                    if (mPosListener != null) {
                        mPosListener.onFoundBtDevice(posBtDevice);
                    }
                    return;
                }
                // After the first match, later results that arrive before the stop takes effect
                // are ignored, so onSearchResult(true, …) is sent once per search.
                if (isMatchDeviceSuc) {
                    return;
                }
                // With a null deviceName, as from searchBtDevice, equals is always false and no
                // match can occur.
                if (device.getName().equals(deviceName)) {
                    //通知显示并停止搜索设备
                    Log.d(TAG, "已找到匹配终端");
                    isMatchDeviceSuc = true;
                    stopSearchDevice();
                    if (mPosListener != null)
                        mPosListener.onSearchResult(true, new PosBtDevice(device.getName(), device.getAddress()));
                }
            }

            @Override
            public void onSearchStopped() {
                Log.d(TAG, "onSearchStopped");
                // Outside device-id-only mode, the end of a scan is reported as a failed search
                // with no device.
                if (!UenPosManager.getInstance().isOnlyGetDeviceId()) {
                    if (mPosListener != null) {
                        mPosListener.onSearchResult(false, null);
                    }
                }
            }

            @Override
            public void onSearchCanceled() {
                Log.d(TAG, "onSearchCanceled");
            }
        });
    }

    //搜索所有终端
    @Override
    public void searchBtDevice(final Context context) {
        // With no name to match, results reach the caller only through onFoundBtDevice in
        // device-id-only mode; otherwise the scan ends with onSearchResult(false, null).
        searchDevice(context, null);

    }

    //停止搜索
    @Override
    public void stopSearchDevice() {
        //停止搜索
        BtClientManager.getClient(mContext).stopSearch();
    }

    //连接蓝牙设备
    @Override
    public void connectDevice(String macAddress) {
        if (mPeripheralInterface == null) {
            return;
        }
        // The connection outcome is not returned here; it arrives through the status callback
        // registered by listenStatus.
        mPeripheralInterface.connectDevice(macAddress);
    }

    /**
     * The BluetoothDevice overload does nothing; connection works only by MAC address.
     */
    @Override
    public void connectDevice(BluetoothDevice btDevice) {
    }

    //连接成功后获取pos的设备ID
    @Override
    public void getDeviceId() {
        if (mPeripheralInterface == null) {
            return;
        }
        mPeripheralInterface.getTerminalInfo(new PeripheralCallback() {
            @Override
            public void beforeSend() {
            }

            @Override
            public void onSuccess(Bundle data) {
                if (data != null) {
                    String posSerial = data.getString("serial");
                    // A missing or empty serial is dropped silently, so the listener gets no
                    // callback at all in that case.
                    if (!TextUtils.isEmpty(posSerial)) {
                        if (mPosListener != null) {
                            mPosListener.getDeviceId(posSerial);
                        }
                    }
                }
            }

            @Override
            public void onFail(Bundle bundle) {
                // A failure with a message becomes error 100. A failure without one is reported as
                // a null device ID. The listener is not null-checked on this path.
                String errorMsg = bundle.getString("message");
                if (!TextUtils.isEmpty(errorMsg)) {
                    mPosListener.onPosCommonError(100, "获取设备ID失败:" + errorMsg);
                } else {
                    mPosListener.getDeviceId(null);
                }
            }
        }, 4000);
    }

    //写入工作秘钥，并在成功后进入刷卡页面
    @Override
    public void updateWorkingKey(final String desKey, final String pinKey, final String macKey) {
        if (mPeripheralInterface == null) {
            return;
        }
        int keyType = 1;
        mPeripheralInterface.loadWorkKey(keyType, desKey, pinKey, macKey, new PeripheralCallback() {
            @Override
            public void beforeSend() {
            }


            @Override
            public void onSuccess(Bundle data) {
                String resultString = data.getString("data");

                // Keys are cached only on success, so a failed load keeps whatever keys were
                // loaded before.
                mDesKey = desKey;
                mMacKey = macKey;
                mPinKey = pinKey;

                //成功后再跳转到刷卡页面
                if (mPosListener != null) {
                    // After a successful load the caller is moved straight to the card prompt, so
                    // no separate swipe-preparation call is needed.
                    mPosListener.updateWorkingKeyResult(true);
                    mPosListener.onWaitingCard();
                }
            }

            @Override
            public void onFail(Bundle bundle) {
                String errorMsg = bundle.getString("message");
                if (!TextUtils.isEmpty(errorMsg)) {
                    mPosListener.onPosCommonError(100, "写入秘钥失败:" + errorMsg);
                } else {
                    mPosListener.updateWorkingKeyResult(false);
                }
            }
        }, 4000);
    }

    //刷卡
    @Override
    public void swipeCard(String amount) {
        if (mPeripheralInterface == null) {
            return;
        }
        String dateAndTime = getDateAndTime();
        Log.d(TAG, "swipeCard: amount-->" + amount + " dateAndTime-->" + dateAndTime);
        byte time_out = 0x07;
        byte readCardMode = 0x00;

        //如果是余额查询业务，使用另一种读卡方式
        if (PosConfig.businessType == BusinessType.BALANCE_QUERY) {
            readCardMode = 0x31;
        }
        // The decimal point is stripped to give the amount the terminal expects, for example
        // "12.50" becomes "1250"; an empty amount becomes "0".
        String readAmount = amount.replace(".", "");

        //如果金额为空就给一个默认值
        if (TextUtils.isEmpty(readAmount)) {
            readAmount = "0";
        }

        mPeripheralInterface.readCardInfo(time_out, readAmount, dateAndTime, readCardMode, new PeripheralCallback() {
            @Override
            public void beforeSend() {
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // 刷卡成功，获取交易结果
                Log.d(TAG, "onSuccess: ");
                String json = bundle.getString("response");

                String readMode = bundle.getString("readMode");// 读取模式
                String transDate = bundle.getString("transDate");// 交易日期
                String transTime = bundle.getString("transTime");// 交易时间
                String transAmount = bundle.getString("transAmount");// 交易金额
                String cardNum = bundle.getString("cardNum");// 卡号
                String icData55 = bundle.getString("arpc");// 55域
                String cardSeqNum = bundle.getString("cardSn");// 卡片序列号
                String expData = bundle.getString("expDate");// 卡有效期
                String encyTrack2 = bundle.getString("encyTrack2");// 二磁道数据，加密的
                String encyTrack3 = bundle.getString("encyTrack3");// 三磁道数据，加密的
                String encyPin = bundle.getString("encryptPin");// 加密的pin


                // 二磁道后面补Z凑齐48位
                if (encyTrack2 == null) {
                    encyTrack2 = "";
                }
                // Pads track 2 to 48 characters with 'Z'. For example, 40 characters get 8 Z's
                // appended; anything already 48 or longer is left unchanged.
                if (encyTrack2.length() < 48) {
                    int l = 48 - encyTrack2.length();
                    String temp = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
                    encyTrack2 += temp.substring(0, l);
                }

                // 二磁道前补上MF
                encyTrack2 = "MF" + encyTrack2;

                SwipeCardInfo swipeCardInfo = new SwipeCardInfo();
                // Mode "02" is a magnetic stripe card (type 1), "05" a contact IC card (type 0)
                // and "07" contactless (type 2). Any other mode leaves the card type and number
                // unset, and only the PIN is filled in.
                if (readMode.equals("02")) {
                    //磁条卡
                    swipeCardInfo.setCardType(1);

                    if (TextUtils.isEmpty(encyTrack3)) {
                        swipeCardInfo.setCardNumber(cardNum);
                        swipeCardInfo.setEncTrack2(encyTrack2);
                    } else {
                        //有三磁道时，把二磁道和三磁道拼接起来
                        swipeCardInfo.setCardNumber(cardNum);
                        // When track 3 is present it is appended directly after the padded,
                        // MF-prefixed track 2.
                        swipeCardInfo.setEncTrack2(encyTrack2 + encyTrack3);
                    }
                } else if (readMode.equals("05") || readMode.equals("07")) {
                    //如果是IC卡或非接触式IC卡 则 卡号，二磁道，55域，卡片序列号
                    swipeCardInfo.setCardType("05".equals(readMode) ? 0 : 2);
                    swipeCardInfo.setCardNumber(cardNum);
                    swipeCardInfo.setEncTrack2(encyTrack2);
                    swipeCardInfo.setIcData(icData55);
                    swipeCardInfo.setCardSeqNum(cardSeqNum);
                }
                // The PIN is set for every read mode. The card number is kept so that a later
                // encPin call can build a PIN block against it.
                swipeCardInfo.setPin(encyPin);
                mCardNum = cardNum;
                //刷卡返回后回调
                if (mPosListener != null) {
                    mPosListener.onSwipeCardData(swipeCardInfo);
                }

                Log.d(TAG, "开始交易\n" +
                        "读卡方式：" + readMode +
                        "\n交易日期: " + transDate +
                        "\n交易时间: " + transTime
                );
            }

            @Override
            public void onFail(Bundle bundle) {
                // 刷卡失败， 获取失败原因
                Log.e(TAG, "onFail: 刷卡失败：" + bundle.getString("message"));
                // Every swipe failure uses error code 100, with the terminal's message appended
                // when it has one.
                if (mPosListener != null) {
                    String errorMsg = bundle.getString("message");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        mPosListener.onPosCommonError(100, "刷卡失败:" + errorMsg);
                    } else {
                        mPosListener.onPosCommonError(100, "刷卡失败");
                    }

                }
            }
        }, 20000);
    }

    public static String getDateAndTime() {
        // Produces 12 digits: two each for year, month, day, hour (24-hour clock), minute and
        // second, taken from the device clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA);
        // 获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    @Override
    public void cancleTrans() {
        if (mPeripheralInterface == null) {
            return;
        }
        // Asks the terminal to abort its current operation, such as a pending card read.
        mPeripheralInterface.cancelOperation();
    }

    @Override
    public void getBlockPin() {

    }

    @Override
    public String getTag59() {
        // No tag 59 data is produced: the listener receives an empty string and the method returns
        // null. The listener is not null-checked here.
        mPosListener.onReturnTag59("");
        return null;
    }

    @Override
    public String encPin(String pin, Map<String, String> param) {
        // An empty PIN or missing card number is reported as error 100 and stops the call. Both
        // checks rely on a listener being present.
        if (TextUtils.isEmpty(pin)) {
            if (mPosListener != null) {
                mPosListener.onPosCommonError(100, "未输入密码");
                return null;
            }
        }
        if (TextUtils.isEmpty(mCardNum)) {
            if (mPosListener != null) {
                mPosListener.onPosCommonError(100, "卡号信息为空");
                return null;
            }
        }
        // The encrypted PIN block arrives later through onReturnBlockedPin; this method's return
        // value is always null.
        calculatePinBlock(pin, mCardNum);

        return null;
    }

    @Override
    public String calMacData(String data, Map<String, Object> extraMap) {
        if (mPeripheralInterface == null) {
            return null;
        }
        // A MAC is requested only when there is data and a cached MAC key. The result arrives
        // through onReturnCalMac, and the method always returns null.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(mMacKey)) {
            calculateMac(data);
        } else {
            return null;
        }
        return null;
    }

    //通知交易完成
    @Override
    public void notifyTransComplete() {

    }

    //清空秘钥和卡号，并断开设备连接
    @Override
    public void destorySDK() {
        // Clearing the card number means an encPin call after this reports the missing card number
        // until a new card is read.
        mPinKey = null;
        mMacKey = null;
        mDesKey = null;
        mCardNum = null;
        mPeripheralInterface.disConnectDevice();
    }

    @Override
    public void setExtraInfo(Map<String, String> map) {

    }

    @Override
    public void doExtraAction(int type, Map<String, String> extInfo) {

    }

    /**
     * Registers a single status callback for the session. Success reports a connection. Failure
     * code 0 reports a failed connection, and code 8 marks the manager disconnected and reports
     * the disconnect. Codes 1, 2 and all others produce no callback.
     */
    public void listenStatus() {
        if (mPeripheralInterface == null) {
            return;
        }
        mPeripheralInterface.listenDeviceStatus(new PeripheralCallback() {
            @Override
            public void beforeSend() {

            }

            @Override
            public void onSuccess(Bundle bundle) {
                if (mPosListener != null)
                    mPosListener.onConnectedDevice(true);
            }

            @Override
            public void onFail(Bundle bundle) {
                int code = bundle.getInt("code");
                Log.e(TAG, "onFail: CODE=" + code);
                String errorMsg = null;
                if (code == 0) {
                    if (mPosListener != null)
                        mPosListener.onConnectedDevice(false);
                } else if (code == 1) {

                } else if (code == 2) {
                } else if (code == 8) {//未连接
                    UenPosManager.getInstance().setDeviceConnected(false);
                    if (mPosListener != null) {
                        mPosListener.onDisconnectedDevice(true);
                    }
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    if (mPosListener != null) {
                        mPosListener.onPosCommonError(100, errorMsg);
                    }
                }
            }
        });
    }

    //MAC计算
    private void calculateMac(String data) {
        // The data is a hex string converted to bytes, so for example "0A1B" becomes the two bytes
        // 0x0A and 0x1B.
        mPeripheralInterface.calculateMac(1, HexTools.hexStringToBytes(data), new PeripheralCallback() {
            @Override
            public void beforeSend() {

            }

            @Override
            public void onSuccess(Bundle bundle) {
                String strMac = bundle.getString("data");
                // An empty MAC from the terminal is reported as null, which the caller sees the
                // same way as a failure without a message.
                if (!TextUtils.isEmpty(strMac)) {
                    if (mPosListener != null)
                        mPosListener.onReturnCalMac(strMac);
                } else {
                    if (mPosListener != null) {
                        mPosListener.onReturnCalMac(null);
                    }
                }
            }

            @Override
            public void onFail(Bundle bundle) {
                if (mPosListener != null) {
                    String errorMsg = bundle.getString("message");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        mPosListener.onPosCommonError(100, "mac计算失败:" + errorMsg);
                    } else {
                        mPosListener.onReturnCalMac(null);
                    }
                }
            }
        }, 4000);
    }

    //pin的加密
    private void calculatePinBlock(String pwd, String cardNum) {
        // Builds the PIN block from the card number recorded by the last successful card read and
        // the plain PIN supplied to encPin.
        mPeripheralInterface.calculatePinBlock(cardNum, "1", pwd, "", 1, new PeripheralCallback() {
            @Override
            public void beforeSend() {

            }

            @Override
            public void onSuccess(Bundle bundle) {
                // The block is passed to the listener as returned, with no check for an empty
                // result.
                String strPin = bundle.getString("data");
                if (mPosListener != null)
                    mPosListener.onReturnBlockedPin(strPin);
            }

            @Override
            public void onFail(Bundle bundle) {
                if (mPosListener != null) {
                    String errorMsg = bundle.getString("message");
                    mPosListener.onPosCommonError(100, "pin加密失败:" + errorMsg);

                }

            }
        }, 4000);
    }


}
