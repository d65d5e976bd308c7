/*
 * Wraps a card-reader terminal SDK behind a callback interface: a client gets the single engine,
 * scans for and connects to a Bluetooth reader, loads working keys, then runs card trades whose
 * outcomes all arrive through the static IDeviceEngineListener. Each request method forwards to an
 * SDK component (Communication, Terminal, PinPad, Display, CardReader, EmvHandler) and returns at
 * once. Results come back through anonymous listener fields that turn SDK entities and enums into
 * listener calls, Bundles and numeric error codes. A trade runs from startTrade into
 * onCardReaderListener, which sends magnetic cards to PIN entry and chip or contactless cards to
 * the EMV flow, and both paths end in OnTradeResult. Trade state such as the amount, the trade
 * type, the card info and the type codes lives in instance fields shared by these callbacks, so a
 * new startTrade overwrites values an earlier trade's callbacks still read.
 */
package com.dorvovan.mpos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.SdkProxy;
import com.dorvovan.oaf.api.cardReader.CardInfoEntity;
import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.cardReader.CardReaderEntity;
import com.dorvovan.oaf.api.cardReader.CardReaderFailEnum;
import com.dorvovan.oaf.api.cardReader.CardReaderTypeEnum;
import com.dorvovan.oaf.api.cardReader.OnCardReaderListener;
import com.dorvovan.oaf.api.cardReader.TrackAlgorithmModeEnum;
import com.dorvovan.oaf.api.communication.Communication;
import com.dorvovan.oaf.api.communication.OnDeviceConnectListener;
import com.dorvovan.oaf.api.communication.OnDeviceScannerListener;
import com.dorvovan.oaf.api.communication.ScanFailEnum;
import com.dorvovan.oaf.api.display.DisPlayContentList;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.display.DisplayContentEntity;
import com.dorvovan.oaf.api.display.DisplayDirectEnum;
import com.dorvovan.oaf.api.display.DisplayModeEnum;
import com.dorvovan.oaf.api.emv.EmvAttributeEntity;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.emv.EmvOnlineEntity;
import com.dorvovan.oaf.api.emv.EmvTransFlowEnum;
import com.dorvovan.oaf.api.emv.ICCardEntity;
import com.dorvovan.oaf.api.emv.ICCardWriteResultEntity;
import com.dorvovan.oaf.api.emv.OnCardWritebackListener;
import com.dorvovan.oaf.api.emv.OnEmvProcessListener;
import com.dorvovan.oaf.api.emv.TradeTypeEnum;
import com.dorvovan.oaf.api.iccard.ICCardHandler;
import com.dorvovan.oaf.api.pinpad.CaclMacFailEnum;
import com.dorvovan.oaf.api.pinpad.CalculationMacEntity;
import com.dorvovan.oaf.api.pinpad.DesAlgorithmModeEnum;
import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;
import com.dorvovan.oaf.api.pinpad.InputPinEntity;
import com.dorvovan.oaf.api.pinpad.InputPinFailEnum;
import com.dorvovan.oaf.api.pinpad.MacTypeEnum;
import com.dorvovan.oaf.api.pinpad.OnCalculatMACListener;
import com.dorvovan.oaf.api.pinpad.OnGetDeviceKSNListener;
import com.dorvovan.oaf.api.pinpad.OnInputPinListener;
import com.dorvovan.oaf.api.pinpad.OnLoadKeyResultEnum;
import com.dorvovan.oaf.api.pinpad.OnPinPadListener;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.pinpad.PinPadEntity;
import com.dorvovan.oaf.api.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.api.pinpad.WorkingKeyEntity;
import com.dorvovan.oaf.api.terminal.DateTimeEntity;
import com.dorvovan.oaf.api.terminal.OnGetTerminalInfoListener;
import com.dorvovan.oaf.api.terminal.Terminal;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.scf4a.Event;

public class DeviceEngine implements IDeviceEngine {

    private static final String TAG = "DeviceEngine";

    /**
     * Static, so getInstance can set them whether or not the singleton exists yet; each
     * getInstance call replaces the listener that every callback below reports to.
     */
    private static Context mContext;
    private static Communication mCommunication;
    private static IDeviceEngineListener mListener;

    private Terminal mTerminal;
    private PinPad mPinPad;
    private Display mDisplay;
    private CardReader mCardReader;
    private ICCardHandler mICCardHandler;
    private EmvHandler mEmvHandler;

    /**
     * Amount as a digit string in minor units: the magnetic-card branch shows its last two digits
     * as the fraction and both EMV branches zero-pad it, so it must parse as an int.
     */
    private String mAmount = "";
    private String mTradeType = "";
    /**
     * Codes returned to the client in OnTradeResult, set when a card is detected: cardType is "0"
     * for magnetic and "1" for chip or contactless; brushType is "0" magnetic, "1" chip, "2"
     * contactless.
     */
    private String mCardType = "0";
    private String mBrushType = "0";
    /**
     * Created afresh for each detected card and filled by the magnetic, PIN or EMV callbacks
     * before OnTradeResult reads it.
     */
    private CardInfo mCardInfo;
    private String mSN = "";
    /**
     * Set only when terminal info arrives after connecting and false until then, so startTrade and
     * updateWorkingKey report error 10008 before the first connection completes.
     */
    private boolean mIsBatteryEnough;
    /**
     * True from searchBtDevice until stopSearchDevice; scanner results that arrive after it is
     * cleared are ignored.
     */
    private boolean mIsDeviceSearching;
    private TerminalInfoEntity mTerminalInfo;
    /**
     * Devices already seen in the current search, used to drop repeat scan results by address;
     * cleared by stopSearchDevice.
     */
    private List<BluetoothDevice> mDevicesList = new ArrayList<BluetoothDevice>();
    /**
     * Card search timeout saved by startTrade and reused as the PIN entry timeout for magnetic
     * cards.
     */
    private int mTradeTimeOut;
    /**
     * Key slot used for every key load, MAC, PIN entry and card search.
     */
    private static final int mKeyIndex = 0x00;

    private final static int SEARCH_DEVICE_TIME_OUT = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * first creates the engine; only the search timeout message is posted to it.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fires when the delay set in searchBtDevice elapses without being removed first:
                // the scan is stopped, then the client is told it timed out.
                case  SEARCH_DEVICE_TIME_OUT: {
                    Log.i(TAG, "handleMessage: search device time out, stopScanner");
                    stopSearchDevice();
                    mListener.onBtDeviceSearchFailed(SearchDeviceFailEnum.TIME_OUT);
                    break;
                }
            }
        }
    };

    /**
     * Holder idiom: the JVM builds INSTANCE once, on first access to this class, under its
     * class-initialisation lock.
     */
    static class DeviceEngineHolder {
        private static final DeviceEngine INSTANCE = new DeviceEngine();
    }

    /**
     * Fetches every SDK component from the one Communication object; the static mCommunication is
     * assigned only here, so nothing can use it until the holder has been loaded.
     */
    private DeviceEngine() {
        mCommunication = SdkProxy.getCommunication();
        mTerminal = mCommunication.getTerminal();
        mDisplay = mCommunication.getDisplay();
        mPinPad = mCommunication.getPinPad();
        mCardReader = mCommunication.getCardReader();
        mICCardHandler = mCommunication.getICCard();
        mEmvHandler = mCommunication.getEmvHandler();
    }

    /**
     * Each call replaces the static listener and context and opens the SPP link again. INSTANCE
     * must be read before open is called, because on the first call that read runs the
     * constructor, which assigns mCommunication; swapping the two lines would dereference null.
     */
    public static final DeviceEngine getInstance(Context context, IDeviceEngineListener listener) {
        Log.i(TAG, " call getInstance");
        mListener = listener;
        mContext = context;

        final DeviceEngine engine = DeviceEngineHolder.INSTANCE;
        mCommunication.open(Event.ConnectType.SPP, context);

        return engine;
    }

    @Override
    public void destroySDK() {
        // Resets the terminal, then disconnects with no listener, unlike disConnectDevice, which
        // passes onDeviceConnectListener.
        mCommunication.getTerminal().resetTerminal();
        mCommunication. disConnect(null);
    }

    @Override
    public boolean isConnected() {
        Log.i(TAG, "call isConnected");
        return mCommunication.getConnectionStatus();
    }

    @Override
    public void searchBtDevice(final String prefix, int timeout) {
        Log.i(TAG, "call searchBtDevice");
        // Set before starting the scanner so that the first results are not dropped by the check
        // in onScannerResult.
        mIsDeviceSearching = true;

        mCommunication.startScanner(new OnDeviceScannerListener() {
            @Override
            public void onScannerResult(BluetoothDevice bluetoothDevice) {
                if (mIsDeviceSearching) {
                    // Case-insensitive linear search by address; a repeat result returns before
                    // the name check and before the list grows.
                    for (int i = 0; i < mDevicesList.size(); i++) {
                        BluetoothDevice bleDevice = mDevicesList.get(i);
                        if (bleDevice.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                            return;
                        }
                    }
                    // Recorded before the name check, so a device first seen without a name stays
                    // skipped for the rest of the search, even if a later result carries its name.
                    mDevicesList.add(bluetoothDevice);

                    String name = bluetoothDevice.getName();
                    Log.i(TAG, "call onScannerResult name = " + name);
                    if (null == name) {
                        return;
                    }

                    if (null == prefix || 0 == prefix.length() || name.startsWith(prefix)) {
                        mListener.onBtDeviceSearchResult(bluetoothDevice);
                    }
                }
            }

            @Override
            public void onScanFailed(ScanFailEnum scanFailEnum) {
                // A failed scan cancels the pending timeout so that the client does not also get
                // TIME_OUT; mIsDeviceSearching stays set.
                mHandler.removeMessages(SEARCH_DEVICE_TIME_OUT);
                // INTERNAL_ERROR is the fallback for any SDK reason not listed in the switch.
                SearchDeviceFailEnum fail = SearchDeviceFailEnum.INTERNAL_ERROR;

                switch (scanFailEnum) {
                    case INTERNAL_ERROR:
                        fail = SearchDeviceFailEnum.INTERNAL_ERROR;
                        break;
                    case ALREADY_STARTED:
                        fail = SearchDeviceFailEnum.ALREADY_STARTED;
                        break;
                    case FEATURE_UNSUPPORTED:
                        fail = SearchDeviceFailEnum.FEATURE_UNSUPPORTED;
                        break;
                    case OUT_OF_HARDWARE_RESOURCES:
                        fail = SearchDeviceFailEnum.OUT_OF_HARDWARE_RESOURCES;
                        break;
                    case APPLICATION_REGISTRATION_FAILED:
                        fail = SearchDeviceFailEnum.APPLICATION_REGISTRATION_FAILED;
                        break;
                }
                mListener.onBtDeviceSearchFailed(fail);
            }
        });

        // Any timeout left over from an earlier search is dropped before the new one is scheduled,
        // so only the latest call's timeout can fire.
        mHandler.removeMessages(SEARCH_DEVICE_TIME_OUT);
        mHandler.sendEmptyMessageDelayed(SEARCH_DEVICE_TIME_OUT, timeout * 1000);
    }

    @Override
    public void stopSearchDevice() {
        Log.i(TAG, "call stopSearchDevice");
        // The flag test and clear happen under one lock, so a timeout and a client call cannot
        // both stop the scanner; when no search is running the call does nothing.
        synchronized (this) {
            if (mIsDeviceSearching) {
                mIsDeviceSearching = false;
                // Clearing the seen list lets the next search report the same devices again.
                mDevicesList.clear();
                mHandler.removeMessages(SEARCH_DEVICE_TIME_OUT);
                mCommunication.stopScanner();
            }
        }
    }

    @Override
    public void connectDevice(String address) {
        Log.i(TAG, "call connectDevice");
        // Any running scan is stopped first; the connection outcome arrives through
        // onDeviceConnectListener.
        stopSearchDevice();
        mCommunication.startConnect(address, onDeviceConnectListener);
    }

    @Override
    public void disConnectDevice() {
        Log.i(TAG, "call disConnectDevice");
        mCommunication.disConnect(onDeviceConnectListener);
    }

    /**
     * Hands the SN cached on connect to the listener; it is an empty string when not connected.
     */
    @Override
    public void getSN() {
        Log.i(TAG, "call getSN");
        mListener.onGetSN(mSN);
    }

    @Override
    public void getTerminalInfo() {
        Log.i(TAG, "call getTerminalInfo");
        Bundle info = new Bundle();
        // With no cached info, either before connecting or after a disconnect, the client gets an
        // empty Bundle rather than an error.
        if (mTerminalInfo == null) {
            mListener.onGetTerminalInfo(info);
            return;
        }
        // All values come from the info cached in onDeviceConnected, so no device call is made
        // here.
        info.putString("terminalNum", mTerminalInfo.getTerminalNum());
        info.putString("sn", mTerminalInfo.getSn());
        info.putString("appVersion", mTerminalInfo.getAppVersion());
        info.putString("firmwareVersion", mTerminalInfo.getFirmwareVersion());
        info.putString("bootVersion", mTerminalInfo.getBootVersion());
        info.putBoolean("isSupportAudio", mTerminalInfo.isSupportAudio());
        info.putBoolean("isSupportMAGCARD", mTerminalInfo.isSupportMAGCARD());
        info.putBoolean("isSupportICCARD", mTerminalInfo.isSupportICCARD());
        info.putBoolean("isSupportRFCARD", mTerminalInfo.isSupportRFCARD());
        info.putBoolean("isSupportPrinter", mTerminalInfo.isSupportPrinter());
        info.putBoolean("isSupportDisplay", mTerminalInfo.isSupportDisplay());
        info.putString("terminalId", mTerminalInfo.getTerminalId());
        info.putString("psamId", mTerminalInfo.getPsamId());
        info.putInt("pbocType", mTerminalInfo.getPbocType());
        mListener.onGetTerminalInfo(info);
    }

    @Override
    public void getTag59(String factor) {
        Log.i(TAG, "call getTag59");
        mPinPad.getDeviceTwentyOneInfo(factor, new OnGetDeviceKSNListener() {

            @Override
            public void onReceiveTwentyOneInfo(DeviceTwentyOneEntity deviceTwentyOneEntity) {
                String data = deviceTwentyOneEntity.getField59Data();
                byte[] len = ByteUtils.int2BCDByteArray(data.length() + 5);
                mListener.onReturnTag59(ByteUtils.byteArray2HexString(len)
                        + ByteUtils.byteArray2HexString(data.getBytes()));
            }
        });
    }

    @Override
    public void updateWorkingKey(String desKey, String pinKey, String macKey) {
        Log.i(TAG, "call updateWorkingKey");

        // Refused with code 10008 and a low-battery message when the cached battery reading was
        // not above zero or no terminal info has arrived yet.
        if (!mIsBatteryEnough) {
            mListener.onError(10008, "电量低");
            return;
        }

        List<WorkingKeyEntity> list = new ArrayList<WorkingKeyEntity>();

        // Load pin key
        byte[] tpkData = ByteUtils.hexString2ByteArray(pinKey.substring(0, 32));
        byte[] tpkCheckData = ByteUtils.hexString2ByteArray(pinKey.substring(32));
        WorkingKeyEntity tpkEntity = new WorkingKeyEntity(WorkKeyTypeEnum.PINKEY,
                DesAlgorithmModeEnum.TDES, tpkData, tpkCheckData);

        // Load mac key
        byte[] tmkData = ByteUtils.hexString2ByteArray(macKey.substring(0, 16));
        byte[] tmkCheckData = ByteUtils.hexString2ByteArray(macKey.substring(16));
        WorkingKeyEntity tmkEntity = new WorkingKeyEntity(WorkKeyTypeEnum.MACKEY,
                DesAlgorithmModeEnum.DES, tmkData, tmkCheckData);

        // Load des/track key
        byte[] tdkData = ByteUtils.hexString2ByteArray(desKey.substring(0, 32));
        byte[] tdkCheckData = ByteUtils.hexString2ByteArray(desKey.substring(32));
        WorkingKeyEntity tdkEntity = new WorkingKeyEntity(WorkKeyTypeEnum.TDKEY,
                DesAlgorithmModeEnum.TDES, tdkData, tdkCheckData);

        list.add(tpkEntity);
        list.add(tmkEntity);
        list.add(tdkEntity);

        // The outcome is delivered to onPinPadListener.onLoadWorkingKey, which reduces it to a
        // boolean for the client.
        mPinPad.loadWorkingKey(mKeyIndex, list, onPinPadListener);
    }

    @Override
    public void calculateMAC(String data) {
        Log.i(TAG, "call calculateMAC");
        if (mCommunication == null) {
            Log.i(TAG, "mCommunication is null!");
            mListener.onCalculatMAC(null);
        }

        mPinPad.calculateMAC(
                mKeyIndex,
                MacTypeEnum.ECB,
                data.getBytes(),
                new OnCalculatMACListener() {
                    @Override
                    public void onCalculatMACSuccess(CalculationMacEntity calculationMacEntity) {
                        Log.i(TAG, "onCalculatMACSuccess");
                        mListener.onCalculatMAC(
                                ByteUtils.asciiByteArray2String(calculationMacEntity.getMacData()));
                    }

                    @Override
                    public void onCalculationMacFail(CaclMacFailEnum caclMacFailEnum) {
                        Log.i(TAG, "onCalculationMacFail:" + caclMacFailEnum);
                        mListener.onCalculatMAC(null);
                    }
                });
    }

    @Override
    public void startTrade(String amount, String transactionType, int timeout) {
        Log.i(TAG, "call startTrade\r\n"
                + "amount:" + amount
                + ",transactionType:" + transactionType
                + ",timeout:" + timeout);

        if (!mIsBatteryEnough) {
            mListener.onError(10008, "电量低");
            return;
        }

        mTerminal.resetTerminal();

        // Saved for the card callbacks, which run later and read these fields rather than
        // parameters.
        mTradeTimeOut = timeout;
        mAmount = amount;
        mTradeType = transactionType;

        DisplayContentEntity displayContentLine_two = new DisplayContentEntity(
                2,
                DisplayModeEnum.POSITIVE_DISPLAY,
                DisplayDirectEnum.ALIGN_CENTER_DISPLAY,
                "请刷卡/插卡/挥卡");

        List<DisplayContentEntity> displayContentEntityList = new ArrayList<DisplayContentEntity>();
        displayContentEntityList.add(displayContentLine_two);

        DisPlayContentList disPlayContentList = new DisPlayContentList(30, displayContentEntityList);
        mDisplay.displayOnMultiLine(disPlayContentList);

        SystemClock.sleep(50);

        Log.i(TAG, "开始刷卡");

        // Listens for magnetic, chip and contactless cards; the detected card arrives in
        // onCardReaderListener.onSearchResult and a failure in onSearchFail.
        CardReaderEntity cardReaderEntity = new CardReaderEntity(CardReaderTypeEnum.WAIT_MAG_IC_RF_CARD,
                              timeout,  TrackAlgorithmModeEnum.ENCRYPT_BY_STANDARD_WKEY);
        cardReaderEntity.setKeyIndex(mKeyIndex);
        cardReaderEntity.setTrackAlgorithmMode(0x0f);

        mCardReader.startSearch(cardReaderEntity, onCardReaderListener);
    }

    @Override
    public void sendOnlineProcessResult(String tlv) {
        Log.i(TAG, "sendOnlineProcessResult, tlv:" + tlv);
        if (mCommunication == null) {
            return;
        }
        EmvOnlineEntity emvOnlineResult = new EmvOnlineEntity();
        String str55 = ICByteUtils.bcd2AscStr(Base64.decode(tlv, Base64.DEFAULT));
        Integer sll = str55.length() / 2;
        emvOnlineResult.setAuthenticate(String.format("%04d", sll) + str55);
        String arc = ByteUtils.decodingTLV(str55, "8A");
        emvOnlineResult.setAuthorizationResponse(TextUtils.isEmpty(arc) ? "3030" : arc);

        mEmvHandler.onICCardWriteback(emvOnlineResult, onCardWritebackListener);
    }

    /**
     * Connection outcome listener passed to both startConnect and disConnect.
     */
    private OnDeviceConnectListener onDeviceConnectListener = new OnDeviceConnectListener() {

        @Override
        public void onDeviceConnected() {
            Log.i(TAG, "onDeviceConnected");

            // The client hears about the connection only after terminal info has been fetched and
            // cached, so getSN, getTerminalInfo and the battery gate already see the new values.
            mTerminal.getTerminalInfo(new OnGetTerminalInfoListener() {

                @Override
                public void onGetTerminalInfo(TerminalInfoEntity terminalInfoEntity) {
                    mTerminalInfo = terminalInfoEntity;
                    mSN = mTerminalInfo.getSn();
                    // Battery comes as decimal text, and any value above zero counts as enough;
                    // non-numeric text would make parseInt throw before onConnectedDevice is
                    // called.
                    mIsBatteryEnough = (Integer.parseInt(mTerminalInfo.getBattery()) > 0);
                    Log.i(TAG, "onGetTerminalInfo, SN:" + mSN + ",AppVer:" + mTerminalInfo.getAppVersion());

                    mListener.onConnectedDevice();
                }

                @Override
                public void onGetTerminalTime(DateTimeEntity dateTimeEntity) {

                }

                @Override
                public void onReceiveBatteryState(boolean b) {

                }
            });
        }

        @Override
        public void onDeviceDisConnected() {
            Log.i(TAG, "onDeviceDisConnected");

            // Clearing the cache makes getSN return "" and getTerminalInfo an empty Bundle until
            // the next connection.
            mTerminalInfo = null;
            mSN = "";
            mListener.onDisconnectedDevice();
        }
    };

    /**
     * Only the working-key result is forwarded to the client; the two master-key results are just
     * logged.
     */
    private OnPinPadListener onPinPadListener = new OnPinPadListener() {

        @Override
        public void onLoadMasterKey(OnLoadKeyResultEnum onLoadKeyResultEnum) {
            Log.i(TAG, "onLoadMasterKey: " + onLoadKeyResultEnum);
        }

        @Override
        public void onLoadEncryptMKey(OnLoadKeyResultEnum onLoadKeyResultEnum) {
            Log.i(TAG, "onLoadEncryptMKey: " + onLoadKeyResultEnum);
        }

        @Override
        public void onLoadWorkingKey(OnLoadKeyResultEnum onLoadKeyResultEnum) {
            Log.i(TAG, "onLoadWorkingKey: " + onLoadKeyResultEnum);

            // Any result other than SUCCESS is reported as false.
            if (OnLoadKeyResultEnum.SUCCESS == onLoadKeyResultEnum) {
                mListener.onUpdateWorkingKeyResult(true);
            } else {
                mListener.onUpdateWorkingKeyResult(false);
            }
        }
    };

    /**
     * Routes a detected card by the reader's numeric type code; a type not handled in the switch
     * produces no listener call at all.
     */
    OnCardReaderListener onCardReaderListener = new OnCardReaderListener() {
        @Override
        public void onSearchResult(CardInfoEntity bean) {
            Log.i(TAG, "onSearchResult");

            SystemClock.sleep(50);

            // A new CardInfo for each card, so that fields from an earlier trade do not reach this
            // trade's result.
            mCardInfo = new CardInfo();
            mCardInfo.setCardType(bean.getCardType());

            if (bean != null) {
                // Card type codes reported by the reader: 1/33 magnetic, 2 IC, 4 contactless,
                // 65 IC card presented as magnetic stripe (rejected)
                switch (bean.getCardType()) {
                    // Chip card: runs the full EMV flow, forced online, with PIN entry of exactly
                    // six digits and an empty PIN allowed. The amount is zero-padded to twelve
                    // digits, so "1234" becomes "000000001234"; an amount beyond int range makes
                    // parseInt throw.
                    case 2:
                        Log.i(TAG, "Card type：IC card");
                        mCardType = "1";
                        mBrushType = "1";

                        EmvAttributeEntity emvAttributeEntity = new EmvAttributeEntity();
                        emvAttributeEntity.setAuthAccount(String.format("%012d", Integer.parseInt(mAmount)));
                        emvAttributeEntity.setEmvProcess(EmvTransFlowEnum.FULL);
                        if ("query".equals(mTradeType)) {
                            emvAttributeEntity.setTradeType(TradeTypeEnum.CHECK_BALANCE);
                        } else if ("consume".equals(mTradeType)) {
                            emvAttributeEntity.setTradeType(TradeTypeEnum.CONSUME);
                        }
                        emvAttributeEntity.setForceOnLine(true);
                        emvAttributeEntity.setNeedInputPin(true);
                        emvAttributeEntity.setEncryptIcData(9);
                        emvAttributeEntity.setIsRf(false);
                        byte[] tek = new byte[16];
                        Arrays.fill(tek, (byte) '1');
                        emvAttributeEntity.setTEK2_TEXT(tek);
                        emvAttributeEntity.setSenNO("0" + ByteUtils.byteArray2HexString(new byte[3]));
                        emvAttributeEntity.setInputNullPinCode(true);
                        emvAttributeEntity.setMinPinCodeLength(6);
                        emvAttributeEntity.setMaxPinCodeLength(6);

                        mEmvHandler.startEmvProcess(emvAttributeEntity, onEmvProcessListener);
                        break;

                    // Contactless card: the same EMV settings as the chip branch, but with the RF
                    // flag set and no serial number value.
                    case 4:
                        Log.i(TAG, "Card type：Contactless card");
                        mCardType = "1";
                        mBrushType = "2";

                        EmvAttributeEntity emvAttributeEntityiNFC = new EmvAttributeEntity();
                        emvAttributeEntityiNFC.setAuthAccount(String.format("%012d", Integer.parseInt(mAmount)));
                        emvAttributeEntityiNFC.setEmvProcess(EmvTransFlowEnum.FULL);
                        if ("query".equals(mTradeType)) {
                            emvAttributeEntityiNFC.setTradeType(TradeTypeEnum.CHECK_BALANCE);
                        } else if ("consume".equals(mTradeType)) {
                            emvAttributeEntityiNFC.setTradeType(TradeTypeEnum.CONSUME);
                        }
                        emvAttributeEntityiNFC.setForceOnLine(true);
                        emvAttributeEntityiNFC.setNeedInputPin(true);
                        emvAttributeEntityiNFC.setEncryptIcData(9);
                        emvAttributeEntityiNFC.setIsRf(true);
                        byte[] tekNFC = new byte[16];
                        Arrays.fill(tekNFC, (byte) '1');
                        emvAttributeEntityiNFC.setTEK2_TEXT(tekNFC);
                        emvAttributeEntityiNFC.setInputNullPinCode(true);
                        emvAttributeEntityiNFC.setMinPinCodeLength(6);
                        emvAttributeEntityiNFC.setMaxPinCodeLength(6);

                        mEmvHandler.startEmvProcess(emvAttributeEntityiNFC, onEmvProcessListener);
                        break;

                    // Magnetic card: copies the number and tracks into mCardInfo, shows the
                    // amount, then asks for a PIN bound to the card number; the PIN outcome
                    // arrives in onInputPinListener.
                    case 1:
                    case 33:
                        Log.i(TAG, "Card type：mag card");
                        mCardType = "0";
                        mBrushType = "0";

                        mCardInfo.setCardNumber(bean.getCardNumber());
                        mCardInfo.setTrack1(bean.getTrack1());
                        mCardInfo.setTrack1Length(bean.getTrack1().length());
                        mCardInfo.setTrack2(bean.getTrack2());
                        mCardInfo.setTrack3(bean.getTrack3());
                        mCardInfo.setTrack2Length(mCardInfo.getTrack2().length());
                        mCardInfo.setTrack3Length(mCardInfo.getTrack3().length());

                        SystemClock.sleep(50);

                        List<DisplayContentEntity> displayContentEntityList = new ArrayList<DisplayContentEntity>();
                        DisplayContentEntity displayContent = new DisplayContentEntity(1, DisplayModeEnum.POSITIVE_DISPLAY,
                                DisplayDirectEnum.ALIGN_LEFT_DISPLAY, "金额：");
                        displayContentEntityList.add(displayContent);

                        // Splits the minor-unit amount into whole and fractional parts: "12345"
                        // gives 123 and 45, shown as "123.45"; two digits or fewer are all
                        // fraction, so "5" and "05" both show "0.05".
                        int frontAmount = 0;
                        int backAmount;
                        if (mAmount.length() > 2) {
                            frontAmount = Integer.parseInt(mAmount.substring(0, mAmount.length() - 2));
                            backAmount = Integer.parseInt(mAmount.substring(mAmount.length() - 2));
                        } else {
                            backAmount = Integer.parseInt(mAmount);
                        }

                        String dispAmount = String.format("%d.%02d", frontAmount, backAmount);
                        displayContent = new DisplayContentEntity(2, DisplayModeEnum.POSITIVE_DISPLAY,
                                DisplayDirectEnum.ALIGN_RIGHT_DISPLAY, dispAmount);
                        displayContentEntityList.add(displayContent);

                        DisPlayContentList disPlayContentList = new DisPlayContentList(30, displayContentEntityList);
                        mDisplay.displayOnMultiLine(disPlayContentList);

                        // PIN entry uses the same timeout given to startTrade for the card search.
                        PinPadEntity pinPadEntity = new PinPadEntity(mTradeTimeOut, 3, DisplayModeEnum.POSITIVE_DISPLAY);
                        pinPadEntity.setTpkType(0x00);

                        Log.i(TAG, "call mPinPad inputPin");

                        mPinPad.inputPin(pinPadEntity, mKeyIndex, bean.getCardNumber(), onInputPinListener);
                        break;

                    // Reported as error 10003, and the trade goes no further.
                    case 65:
                        mListener.onError(10003, "IC不能降级使用");
                        break;
                }
            }
        }

        @Override
        public void onSearchFail(CardReaderFailEnum cardReaderFailEnum) {
            Log.i(TAG, "onSearchFail: " + cardReaderFailEnum);
            String errMsg;

            switch (cardReaderFailEnum) {
                case READ_CARD_ERROR:
                    errMsg = "读卡错误";
                    mListener.onError(10002, errMsg);
                    break;

                case READ_CARD_TIMEOUT:
                    errMsg = "读卡超时";
                    mListener.onError(10004, errMsg);
                    break;

                case CANCEL_READ_CARD:
                    mListener.onTradeCancel();
                    break;

                default:
                    errMsg = "其它错误";
                    mListener.onError(10005, errMsg);
                    break;
            }
        }
    };

    OnInputPinListener onInputPinListener = new OnInputPinListener() {
        @Override
        public void onInputPinSuccess(InputPinEntity inputPinEntity) {
            Log.i(TAG, "onInputPinSuccess");

            mTerminal.resetTerminal();

            String pb = ByteUtils.byteArray2HexString(inputPinEntity.getData()).toUpperCase();
            mCardInfo.setPinblock(pb);
            Log.i(TAG, "onInputPinSuccess: Pinblock received");

            OnTradeResult();
        }

        @Override
        public void onInputPinFail(InputPinFailEnum inputPinFailEnum) {
            Log.i(TAG, "onInputPinFail: " + inputPinFailEnum);

            mTerminal.resetTerminal();

            String errorMsg;
            switch (inputPinFailEnum) {
                case ENTER_BYPASS:
                    OnTradeResult();
                    break;

                case CANCEL_INPUT:
                    errorMsg = "取消输入密码";
                    mListener.onError(10006, errorMsg);
                    break;

                case INPUT_TIMEOUT:
                    errorMsg = "输入超时";
                    mListener.onError(10006, errorMsg);
                    break;

                case OTHER_ERROR:
                    errorMsg = "其它错误";
                    mListener.onError(10006, errorMsg);
                    break;

                case PINKEY_NOT_EXIST:
                    errorMsg = "密钥不存在";
                    mListener.onError(10006, errorMsg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only onEmvProcessResult acts; the other four callbacks have empty bodies.
     */
    OnEmvProcessListener onEmvProcessListener = new OnEmvProcessListener() {

        @Override
        public void onSelApp(List<String> list, boolean b) {

        }

        @Override
        public void onConfirmCardNo(String s) {

        }

        @Override
        public void onCardHolderInputPin(boolean b, int i) {

        }

        @Override
        public void onCertVerify(String s, String s1) {

        }

        @Override
        public void onEmvProcessResult(ICCardEntity iccard) {
            Log.i(TAG, "onEmvProcessResult");

            mTerminal.resetTerminal();

            if (iccard != null) {
                if (iccard.getTerminalDealResult() == 1) {
                    mListener.onError(10002, "读卡失败");
                } else {
                    String cardNumber = iccard.getCardNumber();
                    if (TextUtils.isEmpty(cardNumber)) {
                        mListener.onError(10002, "读卡失败");
                        return;
                    }

                    mCardInfo.setIc55Data(ByteUtils.hexString2ByteArray(iccard.getIcData()));
                    mCardInfo.setCardNumber(cardNumber);
                    mCardInfo.setTrack2(iccard.getTrack2());
                    mCardInfo.setTrack2Length(iccard.getTrack2().length());
                    mCardInfo.setPinblock(iccard.getPinString());
                    mCardInfo.setExpiryDate(iccard.getExpiryDate());
                    mCardInfo.setCardSeriNo(iccard.getSerials());
                    OnTradeResult();
                }
            }
        }
    };

    OnCardWritebackListener onCardWritebackListener = new OnCardWritebackListener() {

        @Override
        public void onEmvICCardWriteback(ICCardWriteResultEntity icCardWriteResultEntity) {
            Log.i(TAG, "onEmvICCardWriteback");

            int onCardWritebackResult = 1;
            String secondAuthorResult = ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(
                    icCardWriteResultEntity.getIcWritebackData()), "DF75");
            if (!TextUtils.isEmpty(secondAuthorResult)) {
                if (!"01".equals(secondAuthorResult) && !"04".equals(secondAuthorResult)) {
                    onCardWritebackResult = 1;
                } else {
                    onCardWritebackResult = 0;
                }
            }

            byte[] resultScript = ByteUtils.hexString2ByteArray(
                    ByteUtils.decodingTLV(ByteUtils.byteArray2HexString(icCardWriteResultEntity.getIcWritebackData()), "DF31"));

            mListener.onICResponse(onCardWritebackResult,resultScript, icCardWriteResultEntity.getIcWritebackData());
        }
    };

    /**
     * Packs mCardInfo and the card and brush type codes into the Bundle the client receives; the
     * magnetic PIN path and the EMV path both end here. iccData is added only when chip data is
     * non-null.
     */
    private void OnTradeResult() {
        Log.i(TAG, "OnTradeResult");

        Bundle bundle = new Bundle();
        bundle.putString("encTrack2", mCardInfo.getTrack2());
        bundle.putString("encTrack3", mCardInfo.getTrack3());
        bundle.putString("cardNum", mCardInfo.getCardNumber());
        bundle.putString("cardSerialNo", mCardInfo.getCardSeriNo());
        bundle.putString("expiryDate", mCardInfo.getExpiryDate());
        bundle.putString("cardHolderName", mCardInfo.getCardHolderName());
        if (mCardInfo.getIc55Data() != null) {
            Log.i(TAG, "Ic55Data: " + ByteUtils.byteArray2HexString(mCardInfo.getIc55Data()));
            bundle.putString("iccData", ByteUtils.byteArray2HexString(mCardInfo.getIc55Data()));
        }

        String pinBlock = mCardInfo.getPinblock();
        // A PIN block of sixteen F digits in any case is passed on as null, the same as no PIN.
        if (pinBlock != null && pinBlock.equalsIgnoreCase("FFFFFFFFFFFFFFFF")) {
            bundle.putString("pinblock", null);
        } else {
            bundle.putString("pinblock", mCardInfo.getPinblock());
        }
        bundle.putString("cardType", mCardType);
        bundle.putString("brushType", mBrushType);

        mListener.onTradeResult(bundle);
    }
}
