/*
 * Drives a Bluetooth card terminal through the static Controler API and passes results to the
 * single IPosCommonListener given to initPos, which must run first because it puts Controler into
 * Bluetooth mode and stores the context, PosInfo and listener that later calls use. Device
 * discovery goes through BtClientManager: Bluetooth is switched on if needed, found devices are
 * filtered by the configured name prefixes, and then either every device is reported or the scan
 * stops at the first exact name match. After connectDevice, the key, card, MAC and PIN calls run
 * synchronously on the terminal and hand their outcome to the listener rather than returning it.
 * The PAN from the last card read is kept for a later PIN entry.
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
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;
import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.bluetooth.BtClientManager;
import com.talnevel.poslib.common.IPosCommonController;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.BusinessType;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.PosInfo;
import com.talnevel.poslib.data.SwipeCardInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MfPosAdapter implements IPosCommonController {

    private final static String TAG = "MfPosAdapter";
    private final int FACTORY_ID = 15;
    private IPosCommonListener mPoslistener;
    /**
     * Set on the first device with the wanted name so later hits from the same scan are ignored;
     * searchDevice clears it when each scan begins.
     */
    private boolean isMatchDeviceSuc;
    private Context mContext;
    private PosInfo posInfo;
    /**
     * Pending listener waiting for Bluetooth to turn on; kept so a repeated call can unregister
     * the old one before adding a new one, and cleared when it fires.
     */
    private BluetoothStateListener mBtStateListener;

    @Override
    public boolean initPos(Context context, PosInfo posInfo, IPosCommonListener listener) {
        this.posInfo = posInfo;
        // Puts Controler into Bluetooth mode before any other Controler call in this class; the
        // context and listener stored next are used by later callbacks.
        Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH, FACTORY_ID);
        mContext = context;
        mPoslistener = listener;
        return true;
    }

    @Override
    public boolean isConnected() {
        return Controler.posConnected();
    }

    @Override
    public void matchScanBtDeviceByName(final Context context, final String deviceName) {
        // When Bluetooth is off, the search waits until the adapter reports it has turned on;
        // close events are ignored and the listener stays registered until an open event arrives.
        if (!BtClientManager.getClient(context).isBluetoothOpened()) {
            if (mBtStateListener != null) {
                BtClientManager.getClient(context).unregisterBluetoothStateListener(mBtStateListener);
            }
            mBtStateListener = new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean openOrClosed) {
                    if (openOrClosed) {
                        // Removes itself before searching so a later off/on cycle does not start a
                        // second search.
                        BtClientManager.getClient(context).unregisterBluetoothStateListener(this);
                        mBtStateListener = null;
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
     * Runs one scan sequence with the durations passed to the builder (LE 3000 ms three times,
     * classic 5000 ms, then LE 2000 ms) and decides for each found device what to report.
     */
    private void searchDevice(final Context context, final String deviceName) {
        // Cleared before every scan so a new search can match again after an earlier success.
        isMatchDeviceSuc = false;
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000).build();
        BtClientManager.getClient(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d(TAG, "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Log.d(TAG, "onDeviceFounded--> " + device.getName() + " " + device.getAddress());
                // The prefix is a comma-separated list, and a device is kept only if its name
                // starts with one entry; for example, prefix "AB,CD" keeps "CD123" and drops
                // "XY9". An absent or empty prefix keeps every device.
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
                // In id-only mode each device that passes the prefix filter is reported, with no
                // name match and no stop to the scan.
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
                // Exact, case-sensitive name match; on the first hit the scan is stopped and the
                // device's name and address are handed on for connectDevice(address).
                if (device.getName().equals(deviceName)) {
                    Log.d(TAG, "已找到匹配终端");
                    isMatchDeviceSuc = true;
                    stopSearchDevice();
                    if (mPoslistener != null) {
                        mPoslistener.onSearchResult(true, new PosBtDevice(device.getName(), device.getAddress()));
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                Log.d(TAG, "onSearchStopped");
                // Outside id-only mode the end of the scan is reported as a failed search with no
                // device.
                if (!UenPosManager.getInstance().isOnlyGetDeviceId() && mPoslistener != null) {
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
    public void searchBtDevice(final Context context) {
        // A null name can never equal a device name, so results come only in id-only mode;
        // otherwise the listener sees only the final failed search.
        searchDevice(context, null);
    }

    @Override
    public void stopSearchDevice() {
        // Uses the context stored by initPos, so initPos must have run.
        BtClientManager.getClient(mContext).stopSearch();
    }

    @Override
    public void connectDevice(String address) {
        // Waits for the terminal's answer; the terminal is reset and the result is reported only
        // when a listener is set.
        ConnectPosResult result = Controler.connectPos(address);
        if (mPoslistener != null) {
            Controler.ResetPos();
            mPoslistener.onConnectedDevice(result.bConnected);
        }
    }

    @Override
    public void connectDevice(BluetoothDevice device) {

    }

    @Override
    public void getDeviceId() {
        if (mPoslistener == null) {
            return;
        }
        if (!Controler.posConnected()) {
            mPoslistener.onPosCommonError(100, "设备已断开");
            return;
        }
        // The serial number from this synchronous info read is what gets reported as the device
        // id, and any communication error becomes error 100.
        ReadPosInfoResult infoResult = Controler.ReadPosInfo2();
        if (infoResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            mPoslistener.getDeviceId(infoResult.sn);
        } else {
            mPoslistener.onPosCommonError(100, "获取ksn失败");
        }
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        // The MAC key is widened by repeating its first 16 hex chars in front, so a 16-char key
        // such as "0011223344556677" becomes 32 chars containing that text twice. A MAC key
        // shorter than 16 chars throws here.
        String s = macKey.substring(0, 16) + macKey;
        byte[] pinkey = string2hex(pinKey);
        byte[] mackey = string2hex(s);
        byte[] trackKey = string2hex(desKey);

        // Buffer layout is PIN key, then widened MAC key, then track key, loaded as one block into
        // key index 0.
        byte[] workKey = new byte[pinkey.length + mackey.length + trackKey.length];
        int copyedLen = 0;
        System.arraycopy(pinkey, 0, workKey, copyedLen, pinkey.length);
        copyedLen += pinkey.length;
        System.arraycopy(mackey, 0, workKey, copyedLen, mackey.length);
        copyedLen += mackey.length;
        System.arraycopy(trackKey, 0, workKey, copyedLen, trackKey.length);
        LoadWorkKeyResult result = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0,
                CommEnum.WORKKEYTYPE.DOUBLEMAG, workKey, workKey.length);
        // Only a communication success is reported, so on a link error the listener hears nothing.
        // A successful load moves the flow on to waiting for a card.
        if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            if (mPoslistener != null) {
                mPoslistener.updateWorkingKeyResult(result.loadResult);
                if (result.loadResult) {
                    mPoslistener.onWaitingCard();
                }
            }
        }
    }

    /**
     * Turns a hex string into bytes, two chars per byte. An odd-length string gets a trailing "0",
     * so "ABC" becomes bytes 0xAB, 0xC0; a pair that is not hex is logged and its byte is left as
     * 0.
     */
    public byte[] string2hex(String key) {
        int keyLen = key.length();
        if (keyLen % 2 == 1) {
            key = key + "0";
        }
        // keyLen is the length before padding: (keyLen + 1) / 2 rounds up to cover the padded
        // pair, and the loop bound keyLen still reaches that last pair.
        int bcdLen = (keyLen + 1) / 2;
        byte[] bcdByte = new byte[bcdLen];
        for (int i = 0; i < keyLen; i += 2) {
            try {
                bcdByte[i / 2] = Integer.decode("0x" + key.substring(i, i + 2)).byteValue();
            } catch (Exception e) {
                Log.v("error", "asc2hex error");
            }
        }
        return bcdByte;
    }

    @Override
    public void swipeCard(String amount) {
        if (mPoslistener == null) {
            return;
        }
        long amounts;
        updatetime();
        try {
            // The decimal point is simply removed, so "12.34" becomes 1234; an amount that still
            // fails to parse ends the call with no listener message.
            amounts = Long.parseLong(amount.replace(".", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        ReadCardParam param = new ReadCardParam();
        //设置交易金额
        param.setAmount(amounts);
        // Only a balance query changes the transaction type; every other business type reads the
        // card as a sale.
        if (PosConfig.businessType.equals(BusinessType.BALANCE_QUERY)) {
            param.setTransType(CommEnum.TRANSTYPE.FUNC_BALANCE);
        } else {
            param.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);
        }
        //设置是否需要输入密码
        param.setPinInput(true);

        String tradeNo = null;
        if (UenPosManager.getInstance().getPosOrder() != null) {
            tradeNo = UenPosManager.getInstance().getPosOrder().getTradeNo();
        }
        //设置订单号orderid
        param.setOrderid(tradeNo);
        //设置流水号lsh
        param.setLsh("000001");
        //设置pin密码最大长度
        param.setPinMaxLen((byte) 6);

        /*==========================读卡片===============================*/
        ReadCardResult ret = Controler.ReadCard(param);
        switch (ret.commResult) {
            case NOERROR://通讯无错误
                // cardType values 0, 4, 5 and 6 end the read as error 101; other values go on to
                // data handling.
                switch (ret.cardType) {
                    case 0://刷卡取消
                        mPoslistener.onPosCommonError(101, "刷卡取消");
                        return;
                    case 4://超时
                        mPoslistener.onPosCommonError(101, "超时");
                        return;
                    case 5://读卡错误
                        mPoslistener.onPosCommonError(101, "读卡错误");
                        return;
                    case 6://刷卡失败
                        mPoslistener.onPosCommonError(101, "刷卡失败");
                        return;
                }
                //用户数据处理
                if (ret.pinblock == null) {
                    mPoslistener.onPosCommonError(101, "未输入密码");
                    return;
                }
                SwipeCardInfo swipeCardInfo = new SwipeCardInfo();
                // IC data separates the chip path from the magnetic path: with IC data, cardType 3
                // maps to card type 2 and any other value maps to 0; without IC data the card type
                // is 1.
                if (ret.icData != null) {
                    if (ret.cardType == 3) {
                        swipeCardInfo.setCardType(2);
                    } else {
                        swipeCardInfo.setCardType(0);
                    }
                    String cardNum = ret.pan;
                    // track2 is right-padded with 'Z' up to 48 chars (for example, 40 chars get 8
                    // 'Z's), and "MF" is put in front of it.
                    if (ret.track2.length() < 48) {
                        int len = 48 - ret.track2.length();
                        String temp = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
                        ret.track2 += temp.substring(0, len);
                    }
                    String track = "MF" + ret.track2;
                    String icData = ret.icData;
                    String cardSeqNum = ret.pansn;
                    String pin = ret.pinblock;
                    swipeCardInfo.setCardNumber(cardNum);
                    swipeCardInfo.setPin(pin);
                    swipeCardInfo.setEncTrack2(track);
                    swipeCardInfo.setIcData(icData);
                    swipeCardInfo.setCardSeqNum(cardSeqNum);
                } else {
                    swipeCardInfo.setCardType(1);
                    String cardNum = ret.pan;
                    if (ret.track2.length() < 48) {
                        int len = 48 - ret.track2.length();
                        String temp = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";
                        ret.track2 += temp.substring(0, len);
                    }
                    // The magnetic path also appends track3 after the padded track2 when track3 is
                    // present.
                    String track = "MF"
                            + ret.track2
                            + (ret.track3 != null ? ret.track3 : "");
                    String pin = ret.pinblock;
                    swipeCardInfo.setCardNumber(cardNum);
                    swipeCardInfo.setPin(pin);
                    swipeCardInfo.setEncTrack2(track);
                }
                // Keeps the PAN for encPin, which sends it with the PIN request.
                pan = ret.pan;
                mPoslistener.onSwipeCardData(swipeCardInfo);
                // The link is closed only after a successful read; the failure paths above leave
                // it open.
                Controler.disconnectPos();
                break;
            // Any communication error from the read is reported as error 101.
            default:
                mPoslistener.onPosCommonError(101, "刷卡失败");
                return;
        }
    }

    /**
     * Sends the current local time to the terminal as 14 digits in yyyyMMddHHmmss form, with 5000
     * as the call's second argument.
     */
    void updatetime() {
        //获取当前时间
        Date date = new Date();
        //设置要获取到什么样的时间
        DateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
        //获取String类型的时间
        String createdate = format1.format(date);
        //更新终端时间
        Controler.SetDatetime(createdate, 5000);
    }

    @Override
    public void cancleTrans() {
        Controler.CancelComm();
    }

    /**
     * No tag 59 is produced here; the listener receives null and the method also returns null.
     */
    @Override
    public String getTag59() {
        if (mPoslistener != null) {
            mPoslistener.onReturnTag59(null);
        }
        return null;
    }

    @Override
    public String calMacData(String macMeta, Map<String, Object> extraInfo) {

        // macMeta is hex text turned into bytes. The MAC is computed on the terminal with the
        // X9.19 algorithm, and the hex result goes to the listener, not to the return value.
        byte[] data = Misc.asc2hex(macMeta, macMeta.length(), 0);
        CalMacResult mac = Controler.CalMac(CommEnum.MACALG.ENCRYPTION_MAC_X919, data, data.length);
        String macData = Misc.hex2asc(mac.macvalue);
        if (mPoslistener != null) {
            mPoslistener.onReturnCalMac(macData);
        }
        return null;
    }

    private String pan;

    @Override
    public String encPin(String pin, Map<String, String> extraInfo) {
        Log.d(TAG, "encPin");
        if (mPoslistener == null) {
            return null;
        }
        // Prompts on the terminal using the PAN from the last swipeCard, and the pin argument is
        // not used. Only an entry finished with the OK key yields a block; anything else is
        // reported as null.
        InputPinResult result = Controler.InputPin((byte) 0x06, (byte) 60, pan);
        String msg = null;
        if (result.commResult == CommEnum.COMMRET.NOERROR
                && result.keyType.equals(CommEnum.POSKEYTYPE.OK)) {
            msg = byte2hex(result.pinBlock);
        }
        mPoslistener.onReturnBlockedPin(msg);
        return null;
    }

    /**
     * Hex-encodes b from index up to len - index as two lowercase digits per byte; byte2hex(b)
     * covers the whole array, so {0x0A, 0xFF} gives "0aff".
     */
    public String byte2hex(byte[] b, int index, int len) {
        String ret = new String();
        for (int i = index; i < len - index; i++) {
            ret += String.format("%02x", b[i]);
        }
        return ret;
    }

    public String byte2hex(byte[] b) {
        return byte2hex(b, 0, b.length);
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
        // Clears the listener and the stored PAN first so no further callbacks are made, then
        // cancels any pending exchange before releasing Controler.
        mPoslistener = null;
        pan = null;
        Controler.CancelComm();
        Controler.Destory();
    }
}
