/*
 * Drives a Bluetooth card terminal through its SDK to implement PosManager: scanning and
 * connecting, loading keys and EMV parameters, reading cards, taking amount and PIN input,
 * computing MACs, writing issuer data back to IC cards and updating firmware. sharedInstance keeps
 * one instance and stores the context and delegate in static fields. Most device operations call
 * checkConnection, fetch a module from mDeviceManager, and report results or numeric error codes
 * through that delegate. Card reads run from readCard or getCardNumber into startTransfer and then
 * into transferListener, whose callbacks branch on isOnlyGetCardNo. icCardWriteback needs the
 * controller saved by an earlier onRequestOnline, and most failures pass through
 * dealCancelAndTimeoutException, which turns the shared isCancelTrade flag and timeout messages
 * into user-facing text.
 */
package com.dranorix.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.newland.depend.PosManager;
import com.newland.depend.PosManagerDelegate;
import com.newland.depend.TransferListener;
import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.CardReadEntity;
import com.newland.depend.entity.DeviceInfoEntity;
import com.newland.depend.entity.EMVOnlineData;
import com.newland.depend.entity.InputInfoEntity;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.UpdateAppListener;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The flow state (isOnlyGetCardNo, isCancelTrade, mCardType, timeout, mEmvTransController) lives
 * in plain instance fields. The public methods write it, and the callbacks in transferListener and
 * the error helpers read it later, so a card read and its follow-up calls depend on these values
 * surviving between calls.
 */
public class XDLPosManager implements PosManager
{
    // region Field

    // 新大陆
    private static final String ME3X_DRIVER_NAME = "com.newland.me.ME3xDriver";

    // 流程编号的TAG
    private int FLOW_NUMBER_TAG = 0xFF9F60;

    // 磁道加密算法
    private String TRACK_ENCRYPT_ALGORITHM = "BY_HAIKERONGTONG_MODEL";

    // 该字段如果为 true: 仅用于获取卡号
    private boolean isOnlyGetCardNo = true;

    // 标志是否已经发生过取消交易
    private boolean isCancelTrade = false;

    // 最大输入密码长度
    private static final int PININPUT_MAX_LEN = 6;

    // 交易提醒金额最大长度
    private static final int AMOUNT_MAX_LEN = 9;

    // 默认主秘钥索引
    private static final int DEFAULT_MAIN_KEY_INDEX = 1;

    // 传输秘钥秘钥索引
    private static final int DEFAULT_TRANSPORT_KEY_INDEX = 9;

    // 默认PIN工作秘钥索引
    private static final int DEFAULT_PIN_WK_INDEX = 1;

    // 默认MAC工作秘钥索引
    private static final int DEFAULT_MAC_WK_INDEX = 1;

    // 默认数据加密工作秘钥索引
    private static final int DEFAULT_DATA_WK_INDEX = 1;

    // 默认公钥索引
    private static final int DEFAULT_PUBLIC_INDEX = 9;

    // 非对称公钥长度
    private static final int DEFAULT_PUBLIC_LEN = 16;

    // 默认公钥指数
    private static final String DEFAULT_PUBLIC_EXPONENT = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000010001";

    // 最低电量百分比
    private static final int BATTERY_MIN = 20;

    // 支持的开卡类型
    private static final OpenCardType[] OPEN_CARD_TYPES = new OpenCardType[] { OpenCardType.SWIPER, OpenCardType.ICCARD, OpenCardType.NCCARD };

    /**
     * Seconds passed to startTransfer, kept so that the PIN entry in onGetReadCardInfo uses the
     * same limit as the card read that came before it.
     */
    private int timeout;

    /**
     * Filled by mDiscoveryReciever with at most one device per MAC address and cleared at the
     * start of each scan; getBluetoothDeviceList hands out this same list, so callers see it grow
     * while discovery runs.
     */
    private ArrayList<BluetoothDevice> mBluetoothDeviceList;

    /**
     * Taken once in the constructor; every module getter below asks it for the current device, so
     * those getters only work after connectBluetoothDevice has connected.
     */
    private DeviceManager mDeviceManager;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Matches only the device-found broadcast, so the receiver registered in scanBlueDevice sees
     * nothing else.
     */
    private IntentFilter mDiscoverIntentFilter;

    /**
     * Assigned only in transferListener.onRequestOnline; icCardWriteback calls secondIssuance on
     * it, so write-back only works after a contact IC read has reached the online request step.
     */
    private EmvTransController mEmvTransController;

    /**
     * Created on the first sharedInstance call and returned by every later one.
     */
    private static XDLPosManager instance;

    /**
     * Static and overwritten by each sharedInstance call, so receiver registration and SDK init
     * use whichever context was passed most recently.
     */
    private static Context mContext;
    /**
     * Static and replaced on every sharedInstance call, even when the instance already exists, so
     * callbacks always go to the delegate of the latest caller.
     */
    private static PosManagerDelegateMain mSwiperCardChangedListener;

    /**
     * Tag list handed to setExternalInfoPackage when an EMV result is turned into the hex string
     * stored as IC field 55 data.
     */
    private static List<Integer> L_55TAGS;
    /**
     * Card kind copied into each CardInfoEntity: startTransfer sets 0 for magnetic swipe, 1 for
     * contact IC and 2 for contactless, before any entity for that read is built.
     */
    private int mCardType;

    // endregion

    // region Method

    public static XDLPosManager sharedInstance(Context context, PosManagerDelegate swiperCardChangedListener)
    {
        // The context and delegate are swapped before the null check, so a second call with a new
        // delegate redirects all later callbacks even though no new instance is made.
        mContext = context;
        mSwiperCardChangedListener = new PosManagerDelegateMain(context, swiperCardChangedListener);
        // Only the first call builds the manager and the tag list; later calls reuse both.
        if (instance == null)
        {
            instance = new XDLPosManager();

            sdkInit();
        }
        return instance;
    }

    /**
     * Runs once, right after the singleton is built, and fills the static tag list that
     * getCardInfoEntity(EmvTransInfo) uses for field 55.
     */
    private static void sdkInit()
    {
        L_55TAGS = new ArrayList<>();
        L_55TAGS.add(0x9F26); // 9F26 应用密文
        L_55TAGS.add(0x9F27); // 9F27 密文信息数据
        L_55TAGS.add(0x9F10); // 9F10 应用程序数据
        L_55TAGS.add(0x9F37); // 9F37 不可预知数
        L_55TAGS.add(0x9F36); // 9F36 应用交易计数器ATC
        L_55TAGS.add(0x0095); // 95 终端验证结果
        L_55TAGS.add(0x009A); // 9A 交易日期
        L_55TAGS.add(0x009C); // 9C 交易类型
        L_55TAGS.add(0x9F02); // 9F02 授权金额
        L_55TAGS.add(0x5F2A); // 5F2A 交易货币代码
        L_55TAGS.add(0x0082); // 82 应用交互特征
        L_55TAGS.add(0x9F1A); // 9F1A 终端国家代码
        L_55TAGS.add(0x9F03); // 9F03 其它金额
        L_55TAGS.add(0x9F33); // 9F33 终端性能
        L_55TAGS.add(0x9F34); // 9F34 持卡人验证方法结果
        L_55TAGS.add(0x9F35); // 9F35 终端类型
        L_55TAGS.add(0x9F1E); // 9F1E 接口设备（IFD）序列号
        L_55TAGS.add(0x0084); // 84 专用文件名称（AID）
        L_55TAGS.add(0x9F09); // 9F09 应用版本号
        L_55TAGS.add(0x9F41); // 9F41 交易序列计数器Transaction Sequence Counter
        L_55TAGS.add(0x9F63); // 9F63 卡产品标识信息
    }

    /**
     * Construction alone does not set the static context, delegate or tag list; sharedInstance
     * supplies those.
     */
    public XDLPosManager()
    {
        mBluetoothDeviceList = new ArrayList<>();
        // The device manager comes from the SDK's ConnUtils factory; connection state and device
        // modules are read through it later.
        mDeviceManager = ConnUtils.getDeviceManager();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mDiscoverIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    }

    /**
     * Runs first in most device operations. It clears isCancelTrade so a cancel left over from an
     * earlier call cannot turn this call's error into a cancel message, and reports code 2 with a
     * not-connected text when no device is attached.
     */
    private boolean checkConnection()
    {
        isCancelTrade = false;
        if (isConnected()) return true;
        mSwiperCardChangedListener.onReceiveErrorCode(2, "设备未连接");
        return false;
    }

    /**
     * This and the getters below look the module up from the current device on every call instead
     * of caching it, so they follow reconnects but need a connected device.
     */
    private PinInput getPinInput()
    {
        return (PinInput) mDeviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
    }

    private SecurityModule getSecurityModule()
    {
        return (SecurityModule) mDeviceManager.getDevice().getStandardModule(ModuleType.COMMON_SECURITY);
    }

    private LCD getLCD()
    {
        return (LCD) mDeviceManager.getDevice().getStandardModule(ModuleType.COMMON_LCD);
    }

    private KeyBoard getKeyboard()
    {
        return (KeyBoard) mDeviceManager.getDevice().getStandardModule(ModuleType.COMMON_KEYBOARD);
    }

    private CardReader getCardReader()
    {
        return (CardReader) mDeviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
    }

    private Swiper getSwiper()
    {
        return (Swiper) mDeviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
    }

    private EmvModule getEmvModule()
    {
        return (EmvModule) mDeviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
    }

    private QPBOCModule getQPBOCModule()
    {
        return (QPBOCModule) mDeviceManager.getDevice().getStandardModule(ModuleType.COMMON_QPBOC);
    }

    /**
     * Returns the event when it succeeded, returns null when there is no event or the user
     * canceled, and otherwise throws with the event's exception message, or a fixed
     * open-card-reader-failed text when there is none. Callers treat null as a cancel.
     */
    private <T extends AbstractProcessDeviceEvent> T preEvent(T event, int defaultExCode) throws Exception
    {

        if (event == null) return null;
        if (!event.isSuccess())
        {
            // A user cancel is not an error here; startTransfer turns the null into
            // onOpenCardreaderCanceled.
            if (event.isUserCanceled())
            {
                return null;
            }
            if (event.getException() != null)
            {
                throw new Exception(event.getException().getMessage());
            }
            else
            {
                throw new Exception("打开读卡器失败");
            }
        }
        return event;
    }

    /**
     * Hex-encodes raw track bytes with ISOUtils; a missing track stays null instead of becoming an
     * empty string, so the entity's track fields show absence directly.
     */
    private String parseTrack(byte[] track)
    {
        if (track == null)   return null;
        String trackStr = ISOUtils.hexString(track);
        return trackStr;
    }

    /**
     * Reads encrypted track data from the swiper with the data working key at index 1. IC cards
     * request only the IC second-track model; magnetic cards request second and third tracks. Any
     * result type other than SUCCESS throws, carrying the type in the message.
     */
    private SwipResult getTrackText(boolean isIc) throws Exception
    {
        SwipResult swipRslt;
        Swiper swiper = getSwiper();
        if (isIc)
        {
            SwiperReadModel[] readModel = new SwiperReadModel[] { SwiperReadModel.READ_IC_SECOND_TRACK };
            swipRslt = swiper.readEncryptResult(readModel, new WorkingKey(DEFAULT_DATA_WK_INDEX), TRACK_ENCRYPT_ALGORITHM);
        }
        else
        {
            SwiperReadModel[] readModel = new SwiperReadModel[] { SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK };
            swipRslt = swiper.readEncryptResult(readModel, new WorkingKey(DEFAULT_DATA_WK_INDEX), TRACK_ENCRYPT_ALGORITHM);
        }
        if (swipRslt.getRsltType() != SwipResultType.SUCCESS)
        {
            throw new Exception("刷卡失败: " + swipRslt.getRsltType());
        }
        return swipRslt;
    }

    /**
     * Builds the card entity for a magnetic swipe from the already-read SwipResult. Tracks 1 to 3
     * go through parseTrack, so absent ones stay null, and mCardType must already hold the value
     * set by startTransfer.
     */
    private CardInfoEntity getCardInfoEntity(SwipResult swipResult)
    {
        CardInfoEntity entity = new CardInfoEntity();

        entity.setCardType(mCardType);
        entity.setCardno(swipResult.getAccount().getAcctNo());
        entity.setTrack1(parseTrack(swipResult.getFirstTrackData()));
        entity.setTrack2(parseTrack(swipResult.getSecondTrackData()));
        entity.setTrack3(parseTrack(swipResult.getThirdTrackData()));
        entity.setExperiyDate(swipResult.getValidDate());
        fillDeviceUniqueSn(entity);
        return entity;
    }

    /**
     * Builds the card entity for contact or contactless EMV results: card number, card sequence
     * number and field 55 data from the tag list, then the device serial fields and the encrypted
     * IC second track with expiry date.
     */
    private CardInfoEntity getCardInfoEntity(EmvTransInfo emvTransInfo)
    {
        CardInfoEntity entity = new CardInfoEntity();

        entity.setCardType(mCardType);
        entity.setCardno(emvTransInfo.getCardNo());
        entity.setSerialNum(emvTransInfo.getCardSequenceNumber());

        // The TLV package holds only the tags in L_55TAGS that the transaction info supplies, and
        // its packed bytes are stored as hex.
        TLVPackage tlvPackage = emvTransInfo.setExternalInfoPackage(L_55TAGS);
        entity.setIc55Data(ISOUtils.hexString(tlvPackage.pack()));
        fillDeviceUniqueSn(entity);

        // A failed track read is reported through dealCardException, but the entity is still
        // returned, with track 2 and expiry left unset, so the caller goes on with it.
        try
        {
            SwipResult swipResult = getTrackText(true);
            entity.setTrack2(parseTrack(swipResult.getSecondTrackData()));
            entity.setExperiyDate(swipResult.getValidDate());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCardException(e);
        }

        return entity;
    }

    /**
     * Fills field 59 and the device identity fields from the device's unique serial. Example:
     * serial "01003ABC02002XY" (15 chars) gives a2 = "A2015" + serial, 20 chars, so field 59
     * starts with "0020" followed by the hex ASCII of a2.
     */
    private void fillDeviceUniqueSn(CardInfoEntity entity)
    {
        DeviceInfo deviceInfo = mDeviceManager.getDevice().getDeviceInfo();
        String deviceUniqueSN = deviceInfo.getDeviceUniqueSN();

        // 59域: "A2" + 三位长度 + 设备唯一序列号, 前置四位长度后转十六进制ASCII
        String a2 = "A2" + ISOUtils.padleft(String.valueOf(deviceUniqueSN.length()), 3, '0') + deviceUniqueSN;

        // The four-digit prefix counts the characters of a2 before hex conversion, not the length
        // of the converted string.
        String ic59Data = ISOUtils.padleft(String.valueOf(a2.length()), 4, '0') + ISOUtils.stringToHexAscii(a2);
        entity.setIc59Data(ic59Data);

        // 设备唯一序列号由 二位Tag + 三位长度 + 值 组成
        int i = 0;
        // The serial is parsed as records of a 2-char tag, a 3-digit length and a value. With
        // "01003ABC02002XY": i=0 reads tag 01, length 3, value ABC and moves to 8; then tag 02,
        // length 2, value XY, ending at 15. Tag 05 and unknown tags are skipped, and a truncated
        // record or non-numeric length throws out of this method.
        while (i < deviceUniqueSN.length())
        {
            String tag = deviceUniqueSN.substring(i, i + 2);
            String lenStr = deviceUniqueSN.substring(i + 2, i + 5);
            int len = Integer.parseInt(lenStr);
            String value = deviceUniqueSN.substring(i + 5, i + 5 + len);
            i += 5 + len;

            switch (tag)
            {
                case "01":
                    entity.setDeviceType(value);
                    break;
                case "02":
                    entity.setTusn(value);
                    break;
                case "03":
                    entity.setKsn(value);
                    break;
                case "04":
                    entity.setEncryptedSN(value);
                    break;
                case "05":
                    break;
            }
           
        }
    }

    // endregion

    // region Implements PosManager

    public ArrayList<BluetoothDevice> getBluetoothDeviceList()
    {
        // Returns the live list, not a copy; it is cleared by the next scanBlueDevice call.
        return mBluetoothDeviceList;
    }

    /**
     * 扫描蓝牙设备
     * 
     * @param timeout
     *            单位:秒
     */
    public void scanBlueDevice(int timeout)
    {
        // Results from an earlier scan are dropped first, so each scan reports every device again.
        mBluetoothDeviceList.clear();

        // The receiver is registered only when discovery actually starts; if startDiscovery
        // returns false, no results arrive.
        if (mBluetoothAdapter.startDiscovery())
            mContext.registerReceiver(mDiscoveryReciever, mDiscoverIntentFilter);
    }

    /**
     * 停止扫描蓝牙设备
     */
    public void stopScan()
    {
        // The receiver is unregistered only after discovery has been cancelled, and the
        // IllegalArgumentException raised when it was never registered is ignored, so stopScan can
        // be called without a prior scan.
        if (mBluetoothAdapter.cancelDiscovery())
        {
            try
            {
                mContext.unregisterReceiver(mDiscoveryReciever);
            }
            catch (IllegalArgumentException e)
            {
                // 接收器未注册
            }
        }
    }

    /**
     * 连接的蓝牙设备
     * 
     * @param macAddr
     */
    public void connectBluetoothDevice(String macAddr)
    {
        // Initializes the SDK with the terminal driver name and Bluetooth parameters for the MAC
        // address, and registers a listener for connection-close events before connecting.
        mDeviceManager.init(mContext, ME3X_DRIVER_NAME, new BlueToothV100ConnParams(macAddr), new DeviceEventListener<ConnectionCloseEvent>()
        {
            @Override
            public void onEvent(ConnectionCloseEvent event, Handler handle)
            {
                // A successful close event is reported as a normal disconnect; a failed one as
                // error code 4 with a passive-disconnect text.
                if (event.isSuccess())
                {
                    mSwiperCardChangedListener.onDeviceDisConnected();
                }
                else if (event.isFailed())
                {
                    mSwiperCardChangedListener.onReceiveErrorCode(4, "连接被动断开");
                }
            }

            @Override
            @Deprecated
            public Handler getUIHandler()
            {
                return null;
            }
        });

        try
        {
            // connect runs synchronously on the caller's thread; onDeviceConnected fires only if
            // it returns without throwing, and any failure becomes code 2 with the MAC address in
            // the message.
            mDeviceManager.connect();
            mSwiperCardChangedListener.onDeviceConnected();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mSwiperCardChangedListener.onReceiveErrorCode(2, "设备连接失败: " + macAddr);
        }
    }

    /**
     * 是否连接
     * 
     * @return true/false
     */
    public boolean isConnected()
    {
        return mDeviceManager.isConnected();
    }

    /**
     * 断开设备连接
     */
    public void disconnectDevice()
    {
        // Destroys the manager's connection; the close listener registered in
        // connectBluetoothDevice then reports the disconnect.
        mDeviceManager.destroy();
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo()
    {
        if (!checkConnection()) return;
        try
        {
            // Device info and battery info are read one after the other and wrapped together, so a
            // failure in either reports code 5 and no partial entity is sent.
            DeviceInfo deviceInfo = mDeviceManager.getDevice().getDeviceInfo();
            BatteryInfoResult batteryInfoResult = mDeviceManager.getDevice().getBatteryInfo();

            DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity(deviceInfo, batteryInfoResult);

            mSwiperCardChangedListener.onGetDeviceInfo(deviceInfoEntity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCancelAndTimeoutException(5, e);
        }
    }

    /**
     * 获取传输秘钥
     * 
     * @param pubkey
     *            公钥
     */
    public void getTransportSessionKey(String pubkey)
    {
        // Loads the server's RSA public key into the PIN pad and asks the security module for
        // asymmetric key data, returning it hex-encoded and followed by a check value, for the
        // host to use when sending the master key.
        if (!checkConnection()) return;
        try
        {
            PinInput pinInput = getPinInput();
            LoadPKType keytype = LoadPKType.NOKEY_TYPE;
            int pkindex = DEFAULT_TRANSPORT_KEY_INDEX;
            String exponent = "1024";
            // The modulus hex is left-padded with '0' to 512 hex characters and packed into 256
            // bytes, so shorter keys are zero-filled at the front.
            byte[] modulus = ISOUtils.str2bcd(ISOUtils.padleft(pubkey, 512, '0'), true);
            byte[] pubKeyExponent = ISOUtils.str2bcd(DEFAULT_PUBLIC_EXPONENT, true);
            byte[] index = null;
            byte[] mac = null;
            // Loads the key into slot DEFAULT_TRANSPORT_KEY_INDEX; a non-SUCCESS code is reported
            // straight as code 6 with the SDK's code in the text and stops before key generation.
            LoadPKResultCode loadPKResultCode = pinInput.LoadPublicKey(keytype, pkindex, exponent, modulus, pubKeyExponent, index, mac);
            if (LoadPKResultCode.SUCCESS != loadPKResultCode)
            {
                mSwiperCardChangedListener.onReceiveErrorCode(6, "加载公钥失败: " + loadPKResultCode);
                return;
            }

            // The index constant is passed both as the first and third argument, with
            // DEFAULT_PUBLIC_LEN as the length, and any result code other than SUCCESS is reported
            // as code 6.
            AuthenticationResult authenticationResult = getSecurityModule().generateAsymmetricData(DEFAULT_PUBLIC_INDEX, DEFAULT_PUBLIC_LEN, DEFAULT_PUBLIC_INDEX);
            if (AuthenticationResult.ResultCode.SUCCESS != authenticationResult.getResultCode())
            {
                mSwiperCardChangedListener.onReceiveErrorCode(6, "生成非对称密钥错误: " + authenticationResult.getResultCode());
                return;
            }

            // The callback string is the result data in hex followed by the first 4 bytes of the
            // check value, that is, 8 more hex characters.
            mSwiperCardChangedListener.onGetTransportSessionKey(ISOUtils.hexString(authenticationResult.getResultData()) //
                    + ISOUtils.hexString(authenticationResult.getCheckValue(), 0, 4));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCancelAndTimeoutException(6, e);
        }
    }

    /**
     * 更新主秘钥
     * 
     * @param masterKey
     */
    public void updateMasterKey(String masterKey)
    {
        if (!checkConnection()) return;
        try
        {
            // Expects at least 40 hex characters: 32 for the key, then an 8-character KCV. A
            // shorter string throws, which is caught and reported as code 7.
            String key = masterKey.substring(0, 32);
            String kcv = masterKey.substring(32, 32 + 8);

            PinInput pinInput = getPinInput();
            // The key is verified against its KCV and loaded into main key slot 1 under slot
            // DEFAULT_TRANSPORT_KEY_INDEX, the same slot number getTransportSessionKey loads the
            // public key into, so that call has to come first.
            pinInput.loadMainKeyAndVerify(KekUsingType.MAIN_KEY, DEFAULT_MAIN_KEY_INDEX, ISOUtils.str2bcd(key, true), ISOUtils.str2bcd(kcv, true), DEFAULT_TRANSPORT_KEY_INDEX);

            mSwiperCardChangedListener.onUpdateMasterKeySuccess();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCancelAndTimeoutException(7, e);

        }
    }

    /**
     * 更新工作秘钥
     * 
     * @param keyData
     *            key1+KCV+key2+KCV+key3+KCV...
     */
    public void updateWorkingKey(String keyData)
    {
        if (!checkConnection()) return;

        int macLen = 0;
        int tdkLen = 0;
        // The total length chooses the layout: 64 = PIN 32+8, MAC 16+8; 80 = PIN 32+8, MAC 32+8;
        // 104 and 120 add a 32-char data key and its 8-char KCV after those. Any other length is
        // rejected as code 8 before the device is touched.
        switch (keyData.length())
        {
            case 64:
                macLen = 16;
                break;
            case 80:
                macLen = 32;
                break;
            case 104:
                macLen = 16;
                tdkLen = 32;
                break;
            case 120:
                macLen = 32;
                tdkLen = 32;
                break;

            default:
                mSwiperCardChangedListener.onReceiveErrorCode(8, "密钥长度错误");
                return;

        }

        try
        {
            PinInput pinInput = getPinInput();
            // The PIN key always occupies the first 32 hex characters, followed by its 8-character
            // KCV.
            String key = keyData.substring(0, 32);
            String kcv = keyData.substring(32, 32 + 8);
            pinInput.loadWorkingKeyAndVerify(WorkingKeyType.PININPUT, DEFAULT_MAIN_KEY_INDEX, DEFAULT_PIN_WK_INDEX, ISOUtils.str2bcd(key, true), ISOUtils.str2bcd(kcv, true));

            // MAC密钥只取前16位, KCV位于MAC密钥字段之后
            key = keyData.substring(32 + 8, 48 + 8);
            // The MAC KCV sits after the whole MAC field: with macLen 16 it starts at 56 (64-char
            // input ends at 64); with macLen 32 it starts at 72 and ends at 80.
            int index = 32 + 8 + macLen;
            kcv = keyData.substring(index, index + 8);
            pinInput.loadWorkingKeyAndVerify(WorkingKeyType.MAC, DEFAULT_MAIN_KEY_INDEX, DEFAULT_MAC_WK_INDEX, ISOUtils.str2bcd(key, true), ISOUtils.str2bcd(kcv, true));

            // 多了TDK
            if (tdkLen > 0)
            {
                // Moves past the MAC KCV to the data key. For 104 chars: key 64..96, KCV 96..104.
                // For 120 chars: key 80..112, KCV 112..120.
                index += 8;
                key = keyData.substring(index, index + tdkLen);
                index += tdkLen;
                kcv = keyData.substring(index, index + 8);
                pinInput.loadWorkingKeyAndVerify(WorkingKeyType.DATAENCRYPT, DEFAULT_MAIN_KEY_INDEX, DEFAULT_DATA_WK_INDEX, ISOUtils.str2bcd(key, true), ISOUtils.str2bcd(kcv, true));
            }

            // Success is reported only after every key in the layout has loaded; the first failing
            // load throws and is reported as code 8 through the error mapping.
            mSwiperCardChangedListener.onUpdateWorkingKeySuccess();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCancelAndTimeoutException(8, e);
        }
    }

    /**
     * 添加AID
     * 
     * @param aid
     *            AID数据
     */
    public void addAid(String aid)
    {
        if (!checkConnection()) return;
        try
        {
            EmvModule emvModule = getEmvModule();
            // The AID string is passed as its raw character bytes in the platform charset, not
            // hex-decoded, so the caller's string must already be in the form the EMV module
            // expects.
            if (emvModule.addAIDWithDataSource(aid.getBytes()))
            {
                mSwiperCardChangedListener.onAddAidSuccess();
            }
            else
            {
                mSwiperCardChangedListener.onReceiveErrorCode(9, "添加AID失败");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCancelAndTimeoutException(9, e);
        }
    }

    /**
     * 添加RID
     * 
     * @param rid
     *            RID数据
     */
    public void addRid(String rid)
    {
        if (!checkConnection()) return;
        try
        {
            EmvModule emvModule = getEmvModule();
            // The RID string is likewise passed as raw character bytes; a false return is reported
            // as code 10.
            if (emvModule.addCAPublicKeyWithDataSource(rid.getBytes()))
            {
                mSwiperCardChangedListener.onAddAidSuccess();
            }
            else
            {
                mSwiperCardChangedListener.onReceiveErrorCode(10, "添加RID失败");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCancelAndTimeoutException(10, e);
        }
    }

    /**
     * 启动交易
     * 
     * @param timeout
     *            超时时间, 单位:秒
     * @param msg
     *            读卡器提示信息
     * @param supportFallback
     *            是否支持降级(读IC卡不成功则使用磁卡)
     * @param amount
     *            金额单位: 元
     * @throws Exception
     */
    private void startTransfer(int timeout, String msg, boolean supportFallback, BigDecimal amount) throws Exception
    {
        // Stored before anything else so the later PIN entry in onGetReadCardInfo uses the same
        // timeout.
        this.timeout = timeout;

        LCD lcd = getLCD();
        lcd.clearScreen();
        // The prompt stays on the terminal screen for the same number of seconds the reader waits.
        lcd.drawWithinTime("请刷卡/插卡/挥卡", timeout);

        CardReader cardReader = getCardReader();
        EventHolder<OpenCardReaderEvent> listener = new EventHolder<OpenCardReaderEvent>();
        // Opens swiper, contact and contactless readers at once; with supportFallback the rule
        // allows falling back to a lower card type, otherwise it does not.
        cardReader.openCardReader(OPEN_CARD_TYPES, timeout, TimeUnit.SECONDS, // supported
                                                                              // seconds
                                                                              // timeout
                msg, supportFallback ? CardRule.ALLOW_LOWER : CardRule.UN_ALLOW_LOWER,
                listener);
        try
        {
            // Blocks the calling thread until the reader reports. If the wait is interrupted, the
            // read is cancelled on the device unless cancelTrade already reset it, and the method
            // throws a card-failure message.
            listener.startWait();
        }
        catch (InterruptedException e)
        {
            if (!isCancelTrade)
                cardReader.cancelCardRead();

            throw new Exception("刷卡失败");
        }
        OpenCardReaderEvent event = listener.getEvent();
        // event maybe null when open card reader be canceled
        event = preEvent(event, 11);
        if (event == null)
        {
            transferListener.onOpenCardreaderCanceled();
            return;
        }

        ModuleType[] openedModuleTypes = event.getOpenedCardReaders();
        // An empty opened-reader list is treated the same as a cancel.
        if (null == openedModuleTypes || openedModuleTypes.length <= 0)
        {
            transferListener.onOpenCardreaderCanceled();
            return;
        }

        // Only one card path is handled per read, so a report of several opened readers is
        // rejected before any card data is read.
        if (openedModuleTypes.length > 1)
        {
            throw new Exception("不支持同时读取多张卡片: " + openedModuleTypes.length);
        }

        mSwiperCardChangedListener.onDetachedIC(openedModuleTypes[0]);

        // Picks the read path from the one opened reader. Swipe results go straight to
        // onSwipMagneticCard, contact IC runs the EMV flow whose callbacks land on
        // transferListener, and contactless runs QPBOC and hands its result to onQpbocFinished.
        switch (openedModuleTypes[0])
        {
            case COMMON_SWIPER: // 刷条

                mCardType = 0;

                CardResultType cardResultType = event.getCardResultType();
                // A failed swipe result throws before any track read is attempted.
                if (CardResultType.SWIPE_CARD_FAILED == cardResultType)
                {
                    throw new Exception("刷卡失败: " + cardResultType.toString());
                }

                SwipResult swipResult = getTrackText(false);
                // if success
                if (SwipResultType.SUCCESS != swipResult.getRsltType())
                {
                    throw new Exception("刷卡失败: " + swipResult.getRsltType().toString());
                }

                transferListener.onSwipMagneticCard(swipResult);

                break;

            case COMMON_ICCARD:
            {
                mCardType = 1;
                EmvModule emvModule = getEmvModule();
                // Clears the online PIN config; PIN entry then comes from onGetReadCardInfo, and
                // the EMV PIN request callback cancels the flow instead.
                emvModule.setOnlinePinConfig(null);

                EmvTransController controller = emvModule.getEmvTransController(transferListener);

                // startEmv only starts the flow; the card data arrives later in
                // transferListener.onRequestOnline or an error callback, so this method returns
                // before the read ends.
                controller.startEmv(amount, java.math.BigDecimal.ZERO, true);
                break;
            }

            case COMMON_NCCARD:
            case COMMON_RFCARD:
            {
                mCardType = 2;
                // use quickpass.
                QPBOCModule qPBOCModule = getQPBOCModule();
                // The contactless read runs synchronously with the same amount and timeout, and
                // its result is passed straight to the listener.
                EmvTransInfo emvTransInfo = qPBOCModule.startQPBOC(0, 1, amount, timeout, TimeUnit.SECONDS, true);
                transferListener.onQpbocFinished(emvTransInfo);
                break;
            }
            default:
                throw new Exception("卡片不支持: " + openedModuleTypes[0]);
        }
    }

    /**
     * 获取卡号，直接回调卡号，不需要IC卡写回
     * 
     * @param timeout
     *            超时时间(s)
     */
    public void getCardNumber(int timeout)
    {
        if (!checkConnection()) return;

        try
        {
            // With this flag set, every transferListener result path reports only the card number,
            // with no track read or PIN entry, and errors use code 11.
            isOnlyGetCardNo = true;

            // Fallback is disabled and the amount is zero, since only the card number is needed.
            startTransfer(timeout, "请刷卡/插卡/挥卡", false, BigDecimal.ZERO);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCardException(e);
        }
    }

    /**
     * 获取当前设备电量是否够,目前定义电量为20%
     */
    public void getCurrentBatteryStatus()
    {
        if (!checkConnection()) return;
        try
        {
            BatteryInfoResult batteryInfoResult = mDeviceManager.getDevice().getBatteryInfo();
            // The battery value is parsed as an integer percentage: 19 reports false and 20
            // reports true against BATTERY_MIN; a non-numeric value throws and is reported as code
            // 12.
            int currentBattery = Integer.parseInt(batteryInfoResult.getElectricBattery());

            mSwiperCardChangedListener.onGetDeviceBattery(currentBattery >= BATTERY_MIN);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCancelAndTimeoutException(12, e);
        }
    }

    /**
     * 读卡
     * 
     * @param cardReadEntity
     */
    public void readCard(CardReadEntity cardReadEntity)
    {
        if (!checkConnection()) return;

        String msg;

        BigDecimal amountDecimal;

        // Clearing the flag makes the listener build a full CardInfoEntity and ask for the PIN;
        // errors then use code 13.
        isOnlyGetCardNo = false;

        // Trade type 1 (balance enquiry), or a null amount, sends a zero amount; the card is still
        // read in full, with its PIN.
        if (1 == cardReadEntity.getTradeType() || cardReadEntity.getAmount() == null)
        {
            amountDecimal = BigDecimal.ZERO;
            msg = "请刷卡/插卡/挥卡";
        }
        else
        {
            String amount = cardReadEntity.getAmount();
            // The amount string is in cents: "1234" gives 12.34 and "100" gives 1.00 after
            // setScale. A non-numeric amount throws here, outside the try below, so it reaches the
            // caller instead of the delegate.
            amountDecimal = new BigDecimal(amount).divide(new BigDecimal("100")).setScale(2, RoundingMode.HALF_UP);
            msg = "金额:￥" + amountDecimal + "\n请刷卡/插卡/挥卡";
        }

        try
        {
            startTransfer(cardReadEntity.getTimeout(), msg, cardReadEntity.isSupportFallback(), amountDecimal);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCardException(e);
        }
    }

    /**
     * 秘钥盘输入某些内容
     * 
     * @param entityInfoEntity
     */
    public void getInputInfoFromKB(InputInfoEntity entityInfoEntity)
    {
        if (!checkConnection()) return;

        KeyBoard keyboard = getKeyboard();
        // Type 0 reads an amount asynchronously through the keyboard listener; type 1 takes a PIN
        // synchronously; any other type does nothing and sends no callback.
        switch (entityInfoEntity.getInputType())
        {
            case 0: // 金额
                try
                {
                    DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> deviceEventListener = new DeviceEventListener<KeyBoardReadingEvent<BigDecimal>>()
                    {

                        @Override
                        public void onEvent(KeyBoardReadingEvent<BigDecimal> event, Handler paramHandler)
                        {

                            if (event.isSuccess())
                            {
                                // The keyed amount is sent as the BigDecimal's string form.
                                mSwiperCardChangedListener.onGetReadInputInfo(event.getRslt().toString());
                            }
                            else if (event.isUserCanceled())
                            {
                                mSwiperCardChangedListener.onReceiveErrorCode(14, "取消输入金额");
                            }
                            else
                            {
                                dealCancelAndTimeoutException(14, event.getException());
                            }
                        }

                        @Override
                        @Deprecated
                        public Handler getUIHandler()
                        {
                            return null;
                        }
                    };
                    // Accepts between 1 and AMOUNT_MAX_LEN digits, waiting up to the entity's
                    // timeout in seconds.
                    keyboard.readAmt(DispType.NORMAL, "请输入金额：", "", 1, AMOUNT_MAX_LEN, entityInfoEntity.getTimeout(), TimeUnit.SECONDS, deviceEventListener);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    dealCancelAndTimeoutException(14, e);
                }

                break;
            case 1: // 密码
                try
                {
                    PinInput pinInput = getPinInput();
                    // PIN entry uses the PIN working key at index 1 with MKSK management, the PAN
                    // from the entity and at most 6 digits; the call blocks until entry ends.
                    PinInputEvent pinInputEvent = pinInput.startStandardPinInput(new WorkingKey(DEFAULT_PIN_WK_INDEX), PinManageType.MKSK, AccountInputType.USE_ACCOUNT,
                            entityInfoEntity.getPan(), PININPUT_MAX_LEN, new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, true,
                            "请输入密码", entityInfoEntity.getTimeout(), TimeUnit.SECONDS);
                    // A null event is treated the same as a user cancel and reported straight as
                    // code 15.
                    if (pinInputEvent == null || pinInputEvent.isUserCanceled())
                    {
                        mSwiperCardChangedListener.onReceiveErrorCode(15, "取消输入密码");
                        return;
                    }
                    else if (pinInputEvent.isSuccess())
                    {
                        // The PIN is returned only as the encrypted block in hex.
                        byte[] pin = pinInputEvent.getEncrypPin();
                        String pinStr = ISOUtils.hexString(pin);
                        mSwiperCardChangedListener.onGetReadInputInfo(pinStr);
                    }
                    else
                    {
                        dealCancelAndTimeoutException(15, pinInputEvent.getException());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    dealCancelAndTimeoutException(15, e);
                }
                break;
        }
    }

    /**
     * 接收到后台返回的数据之后，写回给IC卡
     * 
     * @param onLineData
     *            {responseCode: "报文应答码", onlineData: "后台返回的TLV数据"}
     */
    public void icCardWriteback(EMVOnlineData onLineData)
    {
        if (!checkConnection()) return;

        try
        {
            SecondIssuanceRequest request = new SecondIssuanceRequest();
            request.setAuthorisationResponseCode(onLineData.getResponseCode());

            // The host's TLV hex is unpacked and tags 89 (authorisation code), 91 (issuer
            // authentication data), 71 and 72 (issuer scripts) are copied into the request; with
            // empty online data only the response code is sent.
            if (!TextUtils.isEmpty(onLineData.getOnlineData()))
            {
                byte[] data = ISOUtils.str2bcd(onLineData.getOnlineData());
                if (data.length > 0)
                {
                    TLVPackage tlvPackage = ISOUtils.newTlvPackage();
                    tlvPackage.unpack(data);
                    request.setAuthorisationCode(tlvPackage.getValue(0x89));
                    request.setIssuerAuthenticationData(tlvPackage.getValue(0x91));
                    request.setIssuerScriptTemplate1(tlvPackage.getValue(0x71));
                    request.setIssuerScriptTemplate2(tlvPackage.getValue(0x72));
                }
            }

            // Needs the controller saved in onRequestOnline; without one the call throws, which is
            // reported as code 16.
            EmvTransInfo emvTransInfo = mEmvTransController.secondIssuance(request);

            // Any execute result other than 2 is reported as a successful write-back.
            mSwiperCardChangedListener.onGetICCardWriteback(emvTransInfo.getExecuteRslt().intValue() != 2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCancelAndTimeoutException(16, e);
        }
    }

    /**
     * 撤销交易
     */
    public void cancelTrade()
    {
        if (!checkConnection()) return;

        try
        {
            // The flag is set before the reset so the error that the interrupted read then raises
            // is reported as a cancel message instead of a failure or timeout.
            isCancelTrade = true;
            mDeviceManager.getDevice().reset();
        }
        catch (Exception e)
        {
            // A failed reset clears the flag so later errors are not mistaken for cancels, and
            // reports code 17.
            isCancelTrade = false;

            e.printStackTrace();
            mSwiperCardChangedListener.onReceiveErrorCode(17, "撤销失败");
        }
    }

    /**
     * 计算MAC
     * 
     * @param macData
     *            明文
     */
    public void calculateMac(String macData)
    {
        if (!checkConnection()) return;

        try
        {
            PinInput pinInput = getPinInput();
            // The data is hex-decoded and MACed in ECB mode with the MAC working key at index 1;
            // the result is returned as hex.
            byte[] inputData = ISOUtils.str2bcd(macData, true);
            byte[] result = pinInput.calcMac(MacAlgorithm.MAC_ECB, new WorkingKey(DEFAULT_MAC_WK_INDEX), inputData);
            mSwiperCardChangedListener.onGetCalcMacResult(ISOUtils.hexString(result));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dealCancelAndTimeoutException(18, e);
        }
    }

    /**
     * 更新固件
     * 
     * @param filePath
     *            文件路径
     */
    public void updateFirmware(String filePath)
    {
        if (!checkConnection()) return;

        UpdateAppListener updateAppListener = new UpdateAppListener()
        {

            @Override
            public void onDownloadStart(long fileSize)
            {
            }

            @Override
            public void onUpdateProgress(long percent, long currentSize)
            {
                // The SDK's percent becomes a fraction between 0 and 1: 45 is sent as 0.45.
                mSwiperCardChangedListener.onUpdateFirmwareProcess(percent / (float) 100);
            }

            @Override
            public void onDownloadComplete()
            {
                mSwiperCardChangedListener.onUpdateFirmwareSuccess();
            }

            @Override
            public void onDownloadError(String s, Throwable throwable)
            {
                Log.e("onDownloadError", s);

                // Download errors use code 19, which the mapping turns into a
                // firmware-update-failed text unless the message mentions timeout.
                dealCancelAndTimeoutException(19, throwable);
            }
        };

        try
        {
            mDeviceManager.getDevice().updateApp(new File(filePath), updateAppListener);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            dealCancelAndTimeoutException(19, e);
        }
    }

    /**
     * 动态二维码展示
     * 
     * @param keepShowTime
     *            持续展示时间, 单位秒
     * @param content
     *            显示内容
     */
    public void generateQRCode(int keepShowTime, String content)
    {
        if (!checkConnection()) return;

        try
        {
            String qrcodeInfo = content;
            String showInfo = "请扫描二维码";
            byte keyMode = 1;
            // The QR code shows with a fixed scan prompt for keepShowTime seconds; success is
            // reported once the call returns.
            getSwiper().showQRCode(qrcodeInfo, showInfo, keyMode, keepShowTime);
            mSwiperCardChangedListener.onGenerateQRCodeSuccess();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            dealCancelAndTimeoutException(20, e);
        }
    }

    /**
     * 设置流程编号
     * 
     * @param flowNumber
     *            流程编号
     */
    public void setTransactionInfo(String flowNumber)
    {
        if (!checkConnection()) return;

        try
        {
            TLVPackage tlvpackage = ISOUtils.newTlvPackage();
            // The flow number is stored as its platform-charset bytes under the full tag
            // FLOW_NUMBER_TAG.
            tlvpackage.append(FLOW_NUMBER_TAG, flowNumber.getBytes());
            mDeviceManager.getDevice().setDeviceParams(tlvpackage);

            mSwiperCardChangedListener.onSetTransactionInfoSuccess();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            dealCancelAndTimeoutException(21, e);
        }
    }

    /**
     * Strips a leading FF byte from a tag: 0xFF9F60 becomes 0x9F60 and 0xFF12 becomes 0x12; other
     * tags such as 0x9F26 pass unchanged.
     */
    private int getOrginTag(int tag)
    {
        if ((tag & 0xFF0000) == 0xFF0000)
            return tag & 0xFFFF;
        else if ((tag & 0xFF00) == 0xFF00)
            return tag & 0xFF;
        return tag;
    }

    /**
     * 获取流程编号
     */
    public void getTransactionInfo()
    {
        if (!checkConnection()) return;

        try
        {
            // The value is requested with the full tag but read back under the stripped tag
            // 0x9F60; if the value comes back null, new String throws and code 22 is reported.
            TLVPackage tlvpackage = mDeviceManager.getDevice().getDeviceParams(FLOW_NUMBER_TAG);

            byte[] result = tlvpackage.getValue(getOrginTag(FLOW_NUMBER_TAG));
            mSwiperCardChangedListener.onGetTransactionInfoSuccess(new String(result));
        }
        catch (Exception e)
        {
            e.printStackTrace();

            dealCancelAndTimeoutException(22, e);
        }
    }

    /**
     * 在屏幕上显示文字
     * 
     * @param keepShowTime
     *            持续显示时间, 单位秒
     * @param content
     *            显示内容
     */
    public void displayTextOnScreen(int keepShowTime, String content)
    {
        if (!checkConnection()) return;

        try
        {
            // Clears the screen first so the text is not drawn over earlier content, then keeps it
            // for keepShowTime seconds.
            LCD lcd = getLCD();
            lcd.clearScreen();
            lcd.drawWithinTime(content, keepShowTime);
            mSwiperCardChangedListener.onDisplayTextOnScreenSuccess();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            dealCancelAndTimeoutException(23, e);
        }
    }

    // endregion

    // region Methods: Receiver

    private BroadcastReceiver mDiscoveryReciever = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each found device is added and reported only when no listed device shares its MAC
            // address, so repeated broadcasts for one device produce a single callback per scan.
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getAddress() != null)
                {
                    boolean notFound = true;
                    for (BluetoothDevice d : mBluetoothDeviceList)
                    {
                        if (d.getAddress().equals(device.getAddress()))
                        {
                            notFound = false;
                            break;
                        }
                    }
                    if (notFound)
                    {
                        mBluetoothDeviceList.add(device);
                        mSwiperCardChangedListener.onScannerResult(device);
                    }
                }
            }
        }
    };

    private TransferListener transferListener = new TransferListener()
    {
        // Amount confirmation, application selection and PIN entry requests all cancel the EMV
        // flow and report a card error, so cards that need one of these steps end with code 11 or
        // 13.
        @Override
        public void onRequestTransferConfirm(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception
        {
            emvTransController.cancelEmv();// 不确认金额，直接取消交易
            dealCardException(null);
        }

        @Override
        public void onRequestSelectApplication(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception
        {
            emvTransController.cancelEmv();
            dealCardException(null);
        }

        @Override
        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception
        {
            emvTransController.cancelEmv();
            dealCardException(null);
        }

        // A fallback request is not followed; it ends the read with a card error.
        @Override
        public void onFallback(EmvTransInfo emvTransInfo) throws Exception
        {
            dealCardException(null);
        }

        @Override
        public void onError(EmvTransController emvTransController, Exception e)
        {
            dealCardException(e);
        }

        // Finishes a full read: for IC cards it reads the encrypted second track and expiry first,
        // then takes the PIN against the card number with the timeout stored by startTransfer.
        // Swipes skip the track read because their entity already holds tracks.
        private void onGetReadCardInfo(CardInfoEntity cardInfoEntity, boolean isIc)
        {
            // 磁道
            if (isIc)
            {
                try
                {
                    SwipResult swipResult = getTrackText(isIc);
                    cardInfoEntity.setTrack2(parseTrack(swipResult.getSecondTrackData()));
                    cardInfoEntity.setExperiyDate(swipResult.getValidDate());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A track read failure stops here with code 13, and no PIN entry is started.
                    dealCancelAndTimeoutException(13, e);
                    return;
                }
            }

            PinInputEvent pinInputEvent = getPinInput().startStandardPinInput(new WorkingKey(DEFAULT_PIN_WK_INDEX), PinManageType.MKSK, AccountInputType.USE_ACCOUNT, cardInfoEntity.getCardno(),
                    PININPUT_MAX_LEN, new byte[] { 70, 70, 70, 70, 70, 70, 70, 70, 70, 70 }, true, "请输入密码", timeout, TimeUnit.SECONDS);
            // A null PIN event or user cancel is reported straight as code 13 and the card data is
            // not delivered.
            if (pinInputEvent == null || pinInputEvent.isUserCanceled())
            {
                mSwiperCardChangedListener.onReceiveErrorCode(13, "取消输入密码");
                return;
            }
            else if (pinInputEvent.isSuccess())
            {
                cardInfoEntity.setEncryptPin(ISOUtils.hexString(pinInputEvent.getEncrypPin()));

                mSwiperCardChangedListener.onGetReadCardInfo(cardInfoEntity);
            }
            else
            {
                dealCancelAndTimeoutException(13, pinInputEvent.getException());
            }
        }

        @Override
        public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception
        {
            // The controller is saved before branching, so icCardWriteback can also follow a
            // card-number-only read.
            mEmvTransController = emvTransController;
            if (isOnlyGetCardNo)
            {
                mSwiperCardChangedListener.onGetCardNumber(emvTransInfo.getCardNo());
            }
            else
            {

                CardInfoEntity cardInfoEntity = getCardInfoEntity(emvTransInfo);

                onGetReadCardInfo(cardInfoEntity, true);
            }
        }

        @Override
        public void onEmvFinished(boolean isSucc, EmvTransInfo emvTransInfo) throws Exception
        {
            // Only a failed finish is reported, as code 13; a successful finish sends nothing,
            // since results went out in onRequestOnline.
            if (!isSucc)
            {
                dealCancelAndTimeoutException(13, "刷卡失败");
            }
        }

        @Override
        public void onSwipMagneticCard(SwipResult swipRslt)
        {
            if (isOnlyGetCardNo)
            {
                mSwiperCardChangedListener.onGetCardNumber(swipRslt.getAccount().getAcctNo());
            }
            else
            {

                CardInfoEntity cardInfoEntity = getCardInfoEntity(swipRslt);

                onGetReadCardInfo(cardInfoEntity, false);
            }
        }

        @Override
        public void onQpbocFinished(EmvTransInfo emvTransInfo)
        {
            if (isOnlyGetCardNo) // 返回卡号, 不进一步做读取磁道和密码的操作
            {
                mSwiperCardChangedListener.onGetCardNumber(emvTransInfo.getCardNo());
            }
            else
            {
                CardInfoEntity cardInfoEntity = getCardInfoEntity(emvTransInfo);

                onGetReadCardInfo(cardInfoEntity, true);
            }
        }

        @Override
        public void onOpenCardreaderCanceled()
        {
            // Setting the flag makes dealCardException report the cancel text for code 11 or 13
            // rather than a failure message.
            isCancelTrade = true;
            dealCardException(null);
        }

    };

    // endregion

    // region Methods: Tool

    private void dealCardException()
    {
        dealCardException(null);
    }

    private void dealCardException(Exception e)
    {
        // Card errors use code 11 in card-number-only mode and code 13 for full reads, matching
        // the texts chosen in the mapping helpers.
        dealCancelAndTimeoutException(isOnlyGetCardNo ? 11 : 13, e);
    }

    private void dealCancelAndTimeoutException(int errorCode, Throwable e)
    {
        // A null throwable passes on a null message, which the final mapping replaces with a fixed
        // text for the codes it lists.
        dealCancelAndTimeoutException(errorCode, e == null ? null : e.getMessage());
    }

    private void dealCancelAndTimeoutException(int errorCode, Exception e)
    {
        dealCancelAndTimeoutException(errorCode, e == null ? null : e.getMessage());
    }

    private void dealCancelAndTimeoutException(int errorCode, String errorMessage)
    {
        // The cancel flag is consumed by the first error that arrives after a cancel: it is
        // cleared and that error becomes a cancel text such as card-read canceled for 11 or PIN
        // entry canceled for 15, with a generic user-canceled text for other codes.
        if (isCancelTrade)
        {
            isCancelTrade = false;

            String s;

            switch (errorCode)
            {
                case 11:
                    s = "取消读卡";
                    break;
                case 13:
                    s = "取消刷卡";
                    break;
                case 14:
                    s = "取消输入金额";
                    break;
                case 15:
                    s = "取消输入密码";
                    break;
                default:
                    s = "用户取消";

            }
            mSwiperCardChangedListener.onReceiveErrorCode(errorCode, s);

            return;
        }
        dealTimeoutException(errorCode, errorMessage);
    }

    private void dealTimeoutException(int errorCode, String errorMessage)
    {
        // Timeouts are detected only by the substring "timeout" in the message. Code 13 then
        // becomes the swipe-timeout text, code 8 keeps its message with a timeout word appended,
        // and an unlisted code such as 7 gets the generic operation-timeout text.
        if (errorMessage != null && errorMessage.contains("timeout"))
        {
            switch (errorCode)
            {
                case 8:
                    errorMessage = errorMessage + " " + "超时";
                    break;
                case 11:
                    errorMessage = "读卡超时";
                    break;
                case 13:
                    errorMessage = "刷卡超时";
                    break;
                case 14:
                    errorMessage = "输入金额超时";
                    break;
                case 15:
                    errorMessage = "输入密码超时";
                    break;
                default:
                    errorMessage = "操作超时";

            }
        }
        else
        {
            // Without a timeout, each listed code replaces the incoming message with its fixed
            // failure text; a code not listed here keeps the original message, which may be null.
            switch (errorCode)
            {
                case 5:
                    errorMessage = "获取设备信息失败";
                    break;
                case 6:
                    errorMessage = "加载传输密钥失败";
                    break;
                case 7:
                    errorMessage = "加载主密钥失败";
                    break;
                case 8:
                    errorMessage = "加载工作密钥失败";
                    break;
                case 9:
                    errorMessage = "添加AID失败";
                    break;
                case 10:
                    errorMessage = "添加RID失败";
                    break;
                case 11:
                    errorMessage = "读卡失败";
                    break;
                case 13:
                    errorMessage = "刷卡失败";
                    break;
                case 16:
                    errorMessage = "二次授权失败";
                    break;
                case 18:
                    errorMessage = "计算MAC失败";
                    break;
                case 19:
                    errorMessage = "固件升级失败";
                    break;
                case 20:
                    errorMessage = "不支持该二维码";
                    break;
                case 23:
                    errorMessage = "屏幕显示失败";
                    break;
                case 21:
                    errorMessage = "写入信息失败";
                    break;
                case 22:
                    errorMessage = "读取信息失败";
                    break;
                case 12:
                    errorMessage = "获取电池电量失败";
                    break;
                case 14:
                    errorMessage = "输入金额失败";
                    break;
                case 15:
                    errorMessage = "输入密码失败";
                    break;
            }
        }

        // Every path through the mapping ends in exactly one error callback with the chosen code
        // and text.
        mSwiperCardChangedListener.onReceiveErrorCode(errorCode, errorMessage);
    }

    // endregion
}
