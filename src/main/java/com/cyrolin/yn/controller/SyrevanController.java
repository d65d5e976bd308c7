/*
 * Wraps a Bluetooth card terminal SDK behind one controller: it scans for and connects to
 * terminals, loads working keys, reads cards through the EMV flow, computes MACs and builds a
 * field-59 string, and reports every result through one listener. The terminal, context and
 * listener are static, so every instance shares them and each new construction replaces them. A
 * typical sequence is construct, search, connect, then swipe, MAC or key calls, and finally
 * destroySDK. After destroySDK, calls guarded by checkPostTerminal report error code 0, but
 * unguarded ones such as isConnected and the search and connect methods dereference a null
 * terminal.
 */
package com.cyrolin.yn.controller;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.syrevan.mpos.PosTerminal;
import com.syrevan.mpos.impl.utils.ByteUtils;
import com.syrevan.mpos.listener.BaseOperateListener;
import com.syrevan.mpos.listener.OnAutoCardReadListener;
import com.syrevan.mpos.listener.OnCalculatMACListener;
import com.syrevan.mpos.listener.OnDeviceConnectListener;
import com.syrevan.mpos.listener.OnDeviceScannerListener;
import com.syrevan.mpos.listener.OnEmvProcessListener;
import com.syrevan.mpos.listener.OnGetDeviceKSNListener;
import com.syrevan.mpos.listener.OnGetSnListener;
import com.syrevan.mpos.listener.OnPinPadListener;
import com.syrevan.mpos.module.CalculationMacEntity;
import com.syrevan.mpos.module.CardInfoEntity;
import com.syrevan.mpos.module.CardReadInfoEntity;
import com.syrevan.mpos.module.EmvAttributeEntity;
import com.syrevan.mpos.module.EmvCardInfoEntity;
import com.syrevan.mpos.module.WorkingKeyEntity;
import com.syrevan.mpos.utils.AlgorithUtil;
import com.syrevan.mpos.utils.DeviceConnFailEnum;
import com.syrevan.mpos.utils.Event;
import com.syrevan.mpos.utils.Loger;
import com.syrevan.mpos.utils.ScanFailEnum;
import com.syrevan.mpos.utils.UpdateKeyResultEnum;
import com.cyrolin.yn.listener.SyreVanControllerListener;
import com.cyrolin.yn.model.PosBtDevice;
import com.cyrolin.yn.model.SwipeCardInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyrevanController {
    /**
     * Holds the application context, not the caller's, so this static field does not keep an
     * activity alive.
     */
    public static Context mContext;
    public static PosTerminal posTerminal;//syrevan 终端
    /**
     * All asynchronous SDK callbacks report here; each use checks for null, because destroySDK
     * clears it.
     */
    public static SyreVanControllerListener mlistener;
    /**
     * Devices found in the current scan, used both for de-duplication by MAC and to decide whether
     * a scan timeout means nothing was found.
     */
    private List<PosBtDevice> blueToothBeans = new ArrayList<>();
    /**
     * Set when a card search reports its read type, and read later when the EMV success result is
     * turned into SwipeCardInfo.
     */
    private Event.CardReadTypeEnum cardReadType;//刷卡 方式
    /**
     * Cleared by swipeCard and set by cancelTrans; doCustom checks it before starting EMV and
     * again when EMV succeeds, so a cancel during processing silently drops the card data.
     */
    private boolean flag_cancel = false;

    public SyrevanController(Context context, SyreVanControllerListener l) {
        this.mContext = context.getApplicationContext();
        this.mlistener = l;
        posTerminal = PosTerminal.getInstance();
        // The terminal is opened here in SPP mode with the original context; the other methods
        // assume this has run.
        posTerminal.open(Event.ConnectType.SPP, context);
    }

    public boolean isConnected() {
        return posTerminal.getConnectionStatus();
    }

    public void searchBtDevice(final String[] filterName, int timeout) {
        // Clearing first means devices seen in an earlier search are reported again.
        blueToothBeans.clear();
        if (mlistener != null) {
            mlistener.onStartScanningDevice();
        }
        posTerminal.startScanner(timeout, new OnDeviceScannerListener() {

            @Override
            public void onScannerResult(BluetoothDevice deviceInfo, short rssi) {
                // A device is reported only if it has a name, that name contains one of the filter
                // strings, and its MAC is not already in the list.
                if (deviceInfo.getName() != null && checkName(filterName, deviceInfo.getName()) && !isAddedDevice(deviceInfo)) {
                    PosBtDevice btb = new PosBtDevice();
                    btb.setMac(deviceInfo.getAddress());
                    btb.setName(deviceInfo.getName());
                    // This list is cleared when a search starts, so only devices from the
                    // current search are deduplicated and count for the timeout check below.
                    blueToothBeans.add(btb);
                    if (mlistener != null) {
                        mlistener.onFoundBtDevice(btb);
                    }
                }
            }

            @Override
            public void onScanFailed(ScanFailEnum scanFailEnum) {
                if (mlistener != null) {
                    // A timeout is an error only when nothing was found, and then it is reported
                    // as onNotFoundDevice; any other failure goes to onError with code 5.
                    if (scanFailEnum.equals(ScanFailEnum.SCAN_TIMEOUT)) {
                        if (blueToothBeans.size() == 0)
                            mlistener.onNotFoundDevice();
                    } else {
                        mlistener.onError(5, scanFailEnum.getDesc());
                    }

                }
            }
        });
    }

    public void stopSearchDevice() {
        posTerminal.stopScanner();
    }

    public void connectDevice(final String deviceId, long timeout) {
        // The cast binds before the division, so the milliseconds become whole seconds by integer
        // division: 15000 gives 15, and 999 gives 0.
        posTerminal.setConnTimeout((int) timeout / 1000);
        onDeviceConnect(deviceId);
    }

    public void connectDevice(BluetoothDevice device, long timeout) {
        posTerminal.setConnTimeout((int) timeout / 1000);
        // Same as the String overload, using the device's MAC address.
        onDeviceConnect(device.getAddress());
    }

    public void disconnectDevice() {
        posTerminal.stopScanner();
        posTerminal.disConnect();
        // Waits 500 ms on the calling thread, so the status read below comes after the disconnect
        // has had time to take effect; the listener gets that raw status, where true means still
        // connected.
        try {
            Thread.sleep(500);
        } catch (Exception e) {
        }
        boolean constatus = posTerminal.getConnectionStatus();
        if (mlistener != null)
            mlistener.onDisconnectedDevice(constatus);
    }

    public void getSN() {
        if (!checkPostTerminal()) {
            return;
        }
        // A missing terminal object is treated as "not connected" and reported with code 5.
        if (posTerminal.getTerminal() != null)
            posTerminal.getTerminal().getCustomerSn(new OnGetSnListener() {
                @Override
                public void onGetSn(String sn) {
                    if (mlistener != null) {
                        mlistener.getDeviceId(sn);
                    }
                }
            });
        else {
            if (mlistener != null) {
                mlistener.onError(5, "蓝牙未连接");
            }
        }
    }

    public void setExtraInfo(Map<String, String> extraInfo) {

    }

    public void updateWorkingKey(String desKey, String pinKey, String macKey) throws IllegalArgumentException {
        // Keys are loaded at index 0, the same index calculateMac uses.
        int keyIndex = 0;
        List<WorkingKeyEntity.WorkingKey> keyList = new ArrayList<>();
        // Each key is optional; null or empty skips it, and if all three are skipped no update is
        // sent and the listener hears nothing.
        if (!TextUtils.isEmpty(desKey)) {
            // A 40-hex-char key splits into 32 chars (16 bytes) of key data and 8 chars (4 bytes)
            // passed as the second array; a bad length throws before anything is sent to the
            // device.
            if (desKey.length() != 40) {
                throw new IllegalArgumentException("key length error");
            }
            WorkingKeyEntity.WorkingKey workingKey = new WorkingKeyEntity.WorkingKey(getWorkKeyTypeEnum(2),
                    ByteUtils.hexStr2Byte(subString(desKey, 0, 32)), ByteUtils.hexStr2Byte(subString(desKey, 32, 40)), keyIndex);
            keyList.add(workingKey);
        }
        if (!TextUtils.isEmpty(pinKey)) {
            if (pinKey.length() != 40) {
                throw new IllegalArgumentException("key length error");
            }
            WorkingKeyEntity.WorkingKey workingKey = new WorkingKeyEntity.WorkingKey(getWorkKeyTypeEnum(0),
                    ByteUtils.hexStr2Byte(subString(pinKey, 0, 32)), ByteUtils.hexStr2Byte(subString(pinKey, 32, 40)), keyIndex);
            keyList.add(workingKey);
        }
        if (!TextUtils.isEmpty(macKey)) {
            // The MAC key is shorter: 24 hex chars split into 16 chars (8 bytes) and 8 chars (4
            // bytes).
            if (macKey.length() != 24) {
                throw new IllegalArgumentException("key length error");
            }
            WorkingKeyEntity.WorkingKey workingKey = new WorkingKeyEntity.WorkingKey(getWorkKeyTypeEnum(1),
                    ByteUtils.hexStr2Byte(subString(macKey, 0, 16)), ByteUtils.hexStr2Byte(subString(macKey, 16, 24)), keyIndex);
            keyList.add(workingKey);
        }
        // Keys are sent together in one call, in the order data key, PIN key, MAC key.
        if (keyList.size() > 0) {
            if (posTerminal.getPinPad() != null) {
                posTerminal.getPinPad().updateWorkingKey(keyIndex, keyList, new OnPinPadListener() {
                    @Override
                    public void onUpdateMasterKey(UpdateKeyResultEnum updateKeyResultEnum) {

                    }

                    @Override
                    public void onUpdateWorkingKey(UpdateKeyResultEnum updateKeyResultEnum) {
                        Loger.d("*********** onUpdateWorkingKey = " + updateKeyResultEnum.getDesc());
                        if (mlistener != null)
                            mlistener.updateWorkingKeyResult(updateKeyResultEnum.equals(UpdateKeyResultEnum.SUCCESS));
                    }
                });
            } else {
                if (mlistener != null) {
                    mlistener.onError(5, "蓝牙未连接");
                }
            }
        }
    }

    public void swipeCard(String amount, int timeout) {
        // Resets any earlier cancel so this swipe's result can be delivered.
        flag_cancel = false;
        CardReadInfoEntity cardReadInfoEntity = new CardReadInfoEntity(timeout, 0, AlgorithUtil.TrackAlgModeEnum.STANDER_UNIONPAY_ALGORITH);
        EmvAttributeEntity emvAttributeEntity = new EmvAttributeEntity(
                0, //终端支持pin长度
                amount,//String 金额
                Event.EmvTransFlowEnum.FLOW_ALL,
                Event.EmvTransTypeEnum.CONSUME, //交易类型。终端类型
                null,//不需要输入pin
                true,
                "12345678", // 输入野卡pin密码
                true
        );
        // Opening the reader and searching is asynchronous; card data arrives later through
        // onSwipeCardData or an error code.
        startEmvSwiper(cardReadInfoEntity, emvAttributeEntity);

    }

    public void cancelTrans() {
        // The flag is set before the null check, so even without a terminal a later EMV result is
        // suppressed.
        flag_cancel = true;
        if (!checkPostTerminal()) {
            return;
        }
        try {
            if (posTerminal.getAutoCardReader() != null) {
                // Resetting the reader state is what interrupts an ongoing search.
                posTerminal.getAutoCardReader().reSetState();
            } else if (mlistener != null) {
                mlistener.onError(5, "蓝牙未连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getBlockPin() {

    }

    public void calMacData(String data) {
        calculateMac(data);
    }

    /**
     * The extra info is ignored; both overloads compute the same MAC.
     */
    public void calMacData(String data, Map<String, Object> extraInfo) {
        calculateMac(data);
    }

    public void getTag59() {
        if (!checkPostTerminal()) {
            return;
        }
        if (posTerminal.getPinPad() != null) {
            posTerminal.getPinPad().getDeviceTwentyOneInfo("0", new OnGetDeviceKSNListener() {
                @Override
                public void onReceiveTwentyOneInfo(byte[] field59Data) {
                    // The device's hex reply is read as five entries, each a one-byte tag, a
                    // one-byte length, then that many bytes of value.
                    if (mlistener != null) {
                        String tid = ByteUtils.byteArrayToHexString(field59Data);
                        StringBuffer sb = new StringBuffer();
                        // The first byte is copied as is, and bytes 2 to 3 (hex chars 2 to 3) are
                        // skipped because the loop starts at char 4.
                        sb.append(tid.substring(0, 2));
                        sb.append("069");
                        // five tag/length/value entries follow the first two bytes
                        int firstSize = 4;
                        for (int i = 0; i < 5; i++) {
                            sb.append(tid.substring(firstSize, firstSize += 2));
                            // The length byte is hex and counts bytes, so it is doubled to count
                            // hex chars: "0A" gives 10 bytes, 20 chars.
                            int secoSize = Integer.valueOf(tid.substring(firstSize, firstSize += 2), 16) * 2;
                            // Pads the decimal byte count to three digits: 10 becomes "010", 5
                            // becomes "005".
                            String prefix = secoSize / 2 >= 10 ? "0" : "00";
                            sb.append(prefix + (secoSize / 2));
                            sb.append(
                                    new String(ByteUtils.hexStr2Byte(tid.substring(firstSize, firstSize += secoSize))));
                        }
                        // The output is "00", then the decimal sum of 5 and the built string's
                        // length, then that string's bytes in hex; for a 70-char string the prefix
                        // is "0075".
                        String sbb = "00" + (5 + sb.toString().length()) + ByteUtils.byteArrayToHexString(sb.toString().getBytes());
                        Loger.i("*************** tag59 = " + sbb);
                        mlistener.onReturnTag59(sbb);
                    }
                }

                @Override
                public void onReceiveError() {
                    if (mlistener != null)
                        mlistener.onError(4, "21号文59域获取失败");
                }
            });
        } else {
            if (mlistener != null) {
                mlistener.onError(5, "蓝牙未连接");
            }
        }
    }

    public void destroySDK() {
        if (!checkPostTerminal()) {
            return;
        }
        // Teardown order matters: card search and reader are stopped first, then scanning and the
        // link, then the terminal and its singleton.
        if (posTerminal.getAutoCardReader() != null) {
            posTerminal.getAutoCardReader().stopSearch();
            posTerminal.getAutoCardReader().close();
        }
        posTerminal.stopScanner();
        posTerminal.disConnect();
        posTerminal.close();
        PosTerminal.resetPosterminal();
        // Clearing the statics makes every later guarded call fail fast with code 0, and no
        // callbacks are delivered because the listener is gone.
        posTerminal = null;
        mlistener = null;
    }

    public void encPin(String pin, Map<String, String> extraInfo) {

    }

    public void doExtraAction(int action, Map<String, String> extraInfo) {

    }

    public void setDeviceTwentyOneKey(final Context context) {
        if (!checkPostTerminal()) {
            return;
        }
        byte[] twentyOneKey = ByteUtils.hexStr2Byte("000102030405060708090A0B0C0D0E0F");
        // With no pin pad nothing happens and no message is shown.
        if (posTerminal.getPinPad() != null) {
            try {
                posTerminal.getPinPad().setDeviceTwentyOneKey(twentyOneKey, new BaseOperateListener() {

                    @Override
                    public void OnOperateSuccess(String s) {

                    }

                    @Override
                    public void OnOperateSuccess() {
                        // Only the no-argument success and failure callbacks show a toast; the
                        // String variants are ignored.
                        showToast(context, "操作成功");
                    }

                    @Override
                    public void OnOperateFail() {
                        showToast(context, "操作失败");
                    }

                    @Override
                    public void OnOperateFail(String s) {

                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting the call are shown to the user as their
                // message.
                showToast(context, e.getMessage());
            }
        }
    }

    private void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private boolean checkName(String[] filterName, String btName) {
        boolean isValidate = false;
        // Substring match against each filter; an empty filter array matches nothing, while an
        // empty filter string matches every name.
        for (int i = 0; i < filterName.length; i++) {
            if (btName.contains(filterName[i])) {
                isValidate = true;
                break;
            }
        }
        return isValidate;
    }

    private boolean isAddedDevice(BluetoothDevice deviceInfo) {
        boolean isAddedDevice = false;
        if (deviceInfo.getName() != null && deviceInfo.getName().contains("")) {
            for (int i = 0; i < blueToothBeans.size(); i++) {
                PosBtDevice blueToothBean = blueToothBeans.get(i);

                // MACs are compared case-insensitively, so the same address in different case
                // counts as one device.
                if (blueToothBean.getMac().equalsIgnoreCase(deviceInfo.getAddress())) {
                    isAddedDevice = true;
                    break;
                }
            }
        }
        return isAddedDevice;
    }

    private void onDeviceConnect(final String mac) {
        //连接设备
        posTerminal.stopScanner();
        posTerminal.startConnect(mac, new OnDeviceConnectListener() {
            @Override
            public void onDeviceConnected() {
                // A fresh connection resets the card reader, so no earlier search state carries
                // over.
                posTerminal.getAutoCardReader().reSetState();
                posTerminal.closeSdkLog(false);
                if (mlistener != null)
                    mlistener.onConnectedDevice(true);
            }

            @Override
            public void onDeviceDisConnected(DeviceConnFailEnum deviceConnFailEnum) {
                Loger.d("********* failEnum.getDesc() = " + deviceConnFailEnum.getDesc());
                // On failure or drop the terminal is closed and the error is reported with code 6.
                posTerminal.close();
                if (mlistener != null)
                    mlistener.onError(6, deviceConnFailEnum.getDesc());
            }
        });
    }

    private WorkingKeyEntity.WorkKeyTypeEnum getWorkKeyTypeEnum(int type) {
        WorkingKeyEntity.WorkKeyTypeEnum typeEnum;
        // 2 maps to the data key and 1 to the MAC key; any other value, including the 0 used for
        // the PIN key, maps to the PIN key.
        switch (type) {
            case 2:
                typeEnum = WorkingKeyEntity.WorkKeyTypeEnum.TDKKEY;
                break;
            case 1:
                typeEnum = WorkingKeyEntity.WorkKeyTypeEnum.MACKEY;
                break;
            default:
                typeEnum = WorkingKeyEntity.WorkKeyTypeEnum.PINKEY;
                break;
        }
        return typeEnum;
    }

    private String subString(String org, int begin, int end) {
        String substring = org.substring(begin, end);
        return substring;
    }

    private void startEmvSwiper(final CardReadInfoEntity cardReadInfoEntity, final EmvAttributeEntity emvAttributeEntity) {
        if (!checkPostTerminal()) {
            return;
        }
        if (posTerminal.getAutoCardReader() != null) {
            // Reading is a chain of callbacks: the reader opens, card search starts, and a card
            // result or power result triggers doCustom.
            posTerminal.getAutoCardReader().open(new OnAutoCardReadListener() {

                @Override
                public void OnOpenResult(Event.OpenResEnum openResEnum) {
                    // Listeners are told to wait for a card before the search starts; any other
                    // open result is reported as code 4.
                    if (openResEnum == Event.OpenResEnum.SUCCESS) {
                        try {
                            if (mlistener != null) {
                                mlistener.onWaitingCard();
                            }
                            posTerminal.getAutoCardReader().startSearch(cardReadInfoEntity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mlistener != null) {
                        mlistener.onError(4, openResEnum.toString());
                    }
                }

                @Override
                public void OnSearchResult(Event.CardReadTypeEnum cardReadTypeEnum, CardInfoEntity cardInfoEntity) {
                    //cardReadTypeEnum 刷卡方式 MSR IC
                    cardReadType = cardReadTypeEnum;
                    // A magnetic-stripe card goes straight to EMV processing; a composite result
                    // is an error, and other read types start EMV only from OnPowerState.
                    if (cardReadTypeEnum == Event.CardReadTypeEnum.MSR) {
                        emvAttributeEntity.setCardTypeEnum(getCardTypeEnum(cardReadTypeEnum.getType()));
                        doCustom(emvAttributeEntity);
                    } else if (cardReadTypeEnum == Event.CardReadTypeEnum.COMPOSITE) {
                        if (mlistener != null)
                            mlistener.onError(4, "复合卡");
                    }
                }

                @Override
                public void OnSearchFail(Event.CardReaderFailEnum cardReaderFailEnum) {
                    if (mlistener != null) {
                        mlistener.onError(4, cardReaderFailEnum.getDesc());
                    }
                }

                @Override
                public void OnPowerState(Event.CardReadTypeEnum cardReadTypeEnum, Event.PowerEnum powerEnum) {
                    if (mlistener != null) {
                        // Only a failed power result is an error; any other result starts EMV with
                        // the card type derived from the read type.
                        if (powerEnum == Event.PowerEnum.FAIL) {
                            mlistener.onError(4, powerEnum.getDesc());
                        } else {
                            emvAttributeEntity.setCardTypeEnum(getCardTypeEnum(cardReadTypeEnum.getType()));
                            doCustom(emvAttributeEntity);
                        }
                    }
                }
            });
        } else {
            if (mlistener != null) {
                mlistener.onError(5, "蓝牙未连接");
            }
        }
    }

    private boolean checkPostTerminal() {
        if (posTerminal == null) {
            if (mlistener != null) {
                mlistener.onError(0, "资源释放或未初始化");
            }
            return false;
        }
        return true;
    }

    /**
     * 1 maps to IC, 2 to RFID, 3 to COMPOSITE; anything else, e.g. 0, maps to MSR.
     */
    private Event.EmvCardTypeEnum getCardTypeEnum(int enum_int) {
        Event.EmvCardTypeEnum typeEnum;
        switch (enum_int) {
            case 1:
                typeEnum = Event.EmvCardTypeEnum.IC;
                break;
            case 2:
                typeEnum = Event.EmvCardTypeEnum.RFID;
                break;
            case 3:
                typeEnum = Event.EmvCardTypeEnum.COMPOSITE;
                break;
            default://0
                typeEnum = Event.EmvCardTypeEnum.MSR;
                break;
        }
        return typeEnum;
    }

    private void doCustom(final EmvAttributeEntity emvAttributeEntity) {
        if (!checkPostTerminal()) {
            return;
        }
        // Returns without notice if cancelTrans ran after swipeCard, so no EMV process is started.
        if (flag_cancel)return;
        try {
            if (posTerminal.getEmvHandler() != null) {
                posTerminal.getEmvHandler().startEmvProcess(emvAttributeEntity, new OnEmvProcessListener() {

                    @Override
                    public void OnEmvProcessSuccess(EmvCardInfoEntity data) {
                        if (mlistener != null) {
                            if (!flag_cancel) {
                                SwipeCardInfo cardInfo = new SwipeCardInfo();
                                cardInfo.cardNum = data.getCardNum();
                                // Uses the read type saved by OnSearchResult.
                                cardInfo.cardtype = cardReadType.getType();
                                cardInfo.expiryDate = data.getExpiryDate();
                                cardInfo.field59Data = data.getField59Data();
                                cardInfo.field55Data = data.getField55Data();
                                cardInfo.pinBlock = data.getPinBlock();
                                cardInfo.serials = data.getSerials();
                                cardInfo.track2 = data.getTrack2();
                                cardInfo.track3 = data.getTrack3();
                                mlistener.onSwipeCardData(cardInfo);
                            }
                        }
                    }

                    @Override
                    public void OnEmvProcessFail(Event.EmvResEnum emvResEnum) {
                        if (mlistener != null)
                            mlistener.onError(2, emvResEnum.getDesc());
                    }
                });
            } else {
                if (mlistener != null) {
                    mlistener.onError(5, "蓝牙未连接");
                }
            }
        } catch (Exception e) {
            if (mlistener != null) {
                mlistener.onError(2, e.toString());
            }
            e.printStackTrace();
        }
    }

    private void calculateMac(String data) {
        if (!checkPostTerminal()) {
            return;
        }
        int keyIndex = 0;
        byte[] orignData = null;
        // Empty or null input passes a null data array on to the pin pad rather than an empty one.
        if (!TextUtils.isEmpty(data)) {
            orignData = ByteUtils.hexStr2Byte(data);
        }
        AlgorithUtil.MacTypeEnum macType = AlgorithUtil.MacTypeEnum.UNIONPAY;
        if (posTerminal.getPinPad() != null) {
            posTerminal.getPinPad().calculateMAC(keyIndex, macType, orignData, new OnCalculatMACListener() {
                @Override
                public void onCalculatMACSuccess(CalculationMacEntity calculatMAC) {
                    if (mlistener != null) {
                        // The MAC bytes are returned as a hex string; failures arrive with code 3.
                        mlistener.onReturnCalMac(ByteUtils.byteArrayToHexString(calculatMAC.getMacData()));
                    }
                }

                @Override
                public void onCalculatMACFail(AlgorithUtil.EncryptionFailEnum failEnum) {
                    if (mlistener != null)
                        mlistener.onError(3, "计算Mac失败:" + failEnum.getDesc());
                }
            });
        } else {
            if (mlistener != null) {
                mlistener.onError(5, "蓝牙未连接");
            }
        }
    }
}
