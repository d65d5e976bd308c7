/*
 * Drives the device link over BLE, SPP or USB by posting request events on the default EventBus
 * and turning the events that come back into scanner and connection listener callbacks. open must
 * run first: it records the transport type and initialises the session, the datahub and the chosen
 * transport. Bringing up the link is not yet reported as a connection. The BTConnected handler
 * fetches terminal information, and only the terminal-info callback classifies the machine from
 * its firmware version, stores session details, calls onDeviceConnected and sets the terminal
 * clock. Feature modules are created on first request and then reused.
 */
package com.dorvovan.oaf.api;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libble.BleConnectMain;
import com.dorvovan.libbluetooth.SppConnectMain;
import com.dorvovan.libusb.UsbConnectMain;
import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.communication.Communication;
import com.dorvovan.oaf.api.communication.OnDeviceConnectListener;
import com.dorvovan.oaf.api.communication.OnDeviceScannerListener;
import com.dorvovan.oaf.api.communication.ScanFailEnum;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.iccard.ICCardHandler;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.printer.Printer;
import com.dorvovan.oaf.api.storage.Storage;
import com.dorvovan.oaf.api.terminal.DateTimeEntity;
import com.dorvovan.oaf.api.terminal.OnGetTerminalInfoListener;
import com.dorvovan.oaf.api.terminal.Terminal;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;
import com.dorvovan.oaf.database.DataPersistence;
import com.dorvovan.oaf.mpos.jni.MPOSJni;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import oaf.datahub.DatahubInit;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class CommunicationImpl implements Communication {
    /**
     * Static, so the transport chosen by the last open applies to every instance. startConnect,
     * disConnect and close all branch on it; before open it is null, which they treat as not USB.
     */
    private static Event.ConnectType connectType;
    /**
     * Only the listener from the latest startScanner or startConnect call is kept, and scan and
     * connection events go to that one.
     */
    private OnDeviceScannerListener scannerListener;

    private  OnDeviceConnectListener connectListener;

    //构造函数初始化
    public CommunicationImpl() {
        LogUtils.debug("CommunicationImpl().");
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registering is what lets the onEventMainThread handlers receive scan, connect and
            // disconnect events. It happens only here, so after close this object stays
            // unregistered.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void open(Event.ConnectType type, Context ctx) {
        LogUtils.debug("openSDK()--connectType:{}", type);
        connectType = type;
        context = ctx;
        // Called for its side effect of creating the connection session before any transport
        // starts.
        ConnSession.getInstance();//初始化连接session
        DatahubInit.getInstance().setIs_api_library(true);//datahub库初始化
        // Only one transport is initialised; a type other than BLE, SPP or USB gets just the
        // session and datahub setup.
        if (type == Event.ConnectType.BLE) {
            BleConnectMain.getInstance().init(ctx);//ble连接
        } else if (type == Event.ConnectType.SPP) {
            SppConnectMain.getInstance().init(ctx);//spp连接
        } else if (type == Event.ConnectType.USB) {
            UsbConnectMain.getInstance().init(ctx);//usb连接
        }
    }

    @Override
    public void startScanner(OnDeviceScannerListener listener) {
        LogUtils.debug("startScanner()");
        this.scannerListener = listener;
        // Results come back through the BackScanResult and ScanFailed handlers below.
        EventBus.getDefault().post(new Event.StartScanner());

    }

    @Override
    public void stopScanner() {
        LogUtils.debug("stopScanner()");
        EventBus.getDefault().post(new Event.StopScanner());
    }

    @Override
    public void startConnect(String address, OnDeviceConnectListener listener) {
        LogUtils.debug("startConnect()-- macAddr:{}", address);
        this.connectListener = listener;
        // USB connects without using the address; BLE and SPP pass it along with the stored type.
        if (connectType == Event.ConnectType.USB) {
            EventBus.getDefault().post(new Event.UsbConnect());
        } else
            EventBus.getDefault().post(new Event.Connect(address, connectType, true, true));
    }

    @Override
    public void disConnect(OnDeviceConnectListener listener) {
        LogUtils.debug("startDisConnect()");
        // The outcome reaches the listener given to startConnect, through the Disconnected
        // handler.
        if (connectType == Event.ConnectType.USB) {
            EventBus.getDefault().post(new Event.UsbDisConnect());
        } else
            EventBus.getDefault().post(new Event.DisConnect(connectType));
    }

    @Override
    public boolean getConnectionStatus() {
        LogUtils.debug("getConnectionStatus()");
        // Reads the shared session, so the answer reflects the transport layer's view of the link,
        // not state kept in this class.
        boolean result = ConnSession.getInstance().isConnected();
        return result;
    }

    @Override
    public void close() {
        LogUtils.debug("closeSDK()");

        // The disconnect request is posted before session and transport teardown; BLE is torn down
        // with uninit, SPP and USB with unRegister.
        EventBus.getDefault().post(new Event.DisConnect(connectType));
        DatahubInit.getInstance().uninit();
        ConnSession.getInstance().uninit();
        if (connectType == Event.ConnectType.BLE) {
            BleConnectMain.getInstance().uninit();
        } else if (connectType == Event.ConnectType.SPP) {
            SppConnectMain.getInstance().unRegister();
        } else if (connectType == Event.ConnectType.USB) {
            UsbConnectMain.getInstance().unRegister();
        }
        unregisterFromBus();
    }

    /***撤销当前eventBus*/
    private void unregisterFromBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * @function 蓝牙扫描结果返回
     */
    public void onEventMainThread(Event.BackScanResult backScanResult) {
        // A result without a device is reported to the listener as an INTERNAL_ERROR scan failure.
        if (backScanResult.getDevice() != null) {
            LogUtils.debug("onReceive BackScanResult. deviceName,deviceAddr:{},{}", backScanResult.getDevice().getName(),backScanResult.getDevice().getAddress());
        }
        LogUtils.debug("listener:{}", scannerListener);
        if (backScanResult.getDevice() != null && scannerListener != null) {
            scannerListener.onScannerResult(backScanResult.getDevice());
        } else if (scannerListener != null) {
            scannerListener.onScanFailed(ScanFailEnum.INTERNAL_ERROR);
        }
    }

    /**
     * @function 蓝牙扫描失败返回
     */
    public void onEventMainThread(Event.ScanFailed scanFailed) {
        LogUtils.debug("onReceive ScanFailed.");
        // Error codes 1 to 5 map to scan failure reasons in order; any other code is dropped
        // without a callback.
        switch (scanFailed.getErrorCode()) {
            case 1:
                if (scannerListener != null) {
                    scannerListener.onScanFailed(ScanFailEnum.ALREADY_STARTED);
                }
                break;
            case 2:
                if (scannerListener != null) {
                    scannerListener.onScanFailed(ScanFailEnum.APPLICATION_REGISTRATION_FAILED);
                }
                break;
            case 3:
                if (scannerListener != null) {
                    scannerListener.onScanFailed(ScanFailEnum.INTERNAL_ERROR);
                }
                break;
            case 4:
                if (scannerListener != null) {
                    scannerListener.onScanFailed(ScanFailEnum.FEATURE_UNSUPPORTED);
                }
                break;
            case 5:
                if (scannerListener != null) {
                    scannerListener.onScanFailed(ScanFailEnum.OUT_OF_HARDWARE_RESOURCES);
                }
                break;
            default:
                break;
        }
    }
    /**
     * @function 蓝牙连接成功返回
     */
    public void onEventMainThread(Event.BTConnected connected) {
        LogUtils.debug("onReceive service connect and discovered");
        //连接蓝牙后，获取终端信息
        SystemClock.sleep(50);
        // Shares the terminal field with getTerminal, so a terminal created here is the one later
        // callers receive.
        if(terminal == null){
            terminal = new TerminalImpl();
        }
        // The connection is not announced here; onDeviceConnected fires only from
        // terminalInfoListener once terminal information arrives.
        terminal.getTerminalInfo(terminalInfoListener);
    }

    /**
     * @function 蓝牙连接断开返回
     */
    public void onEventMainThread(Event.Disconnected connected) {
        LogUtils.debug("onReceive service disconnect!");
        if (connectListener != null) {
            connectListener.onDeviceDisConnected();
        }

    }

    private Display display = null;
    private Terminal terminal = null;
    private CardReader cardReader = null;
    private ICCardHandler icCardHandler = null;
    private PinPad pinPad = null;
    private EmvHandler emvHandler = null;
    private Printer printer = null;
    private Storage storage = null;
    private Context context = null;

    //获取终端信息返回结果
    OnGetTerminalInfoListener terminalInfoListener=new OnGetTerminalInfoListener() {
        @Override
        public void onGetTerminalInfo(TerminalInfoEntity entity) {
            LogUtils.debug("communication--onReceiveTerminalInfo().");
            try {
                if (entity != null) {
                    // A null firmware version throws NullPointerException, which the catch below
                    // turns into a disconnect callback.
                    String firmwareVersion = entity.getFirmwareVersion().toLowerCase();
                    LogUtils.debug("firmwareVersion:{}", firmwareVersion);
                    // An empty version skips model detection and session setup but still reports
                    // the device connected.
                    if (!TextUtils.isEmpty(firmwareVersion)) {
                        Event.ConnectMachine machine;
                        // Matching is by substring of the lowercased version, tested in this
                        // order: v9a, v9b, v9c or v98 gives K200, then v60 K100, v61 K100S, v32
                        // N1C, else OTHER. For example "V60123" becomes "v60123" and is classed as
                        // K100.
                        if (firmwareVersion.contains("v9a") || firmwareVersion.contains("v9b") || firmwareVersion.contains("v9c") || firmwareVersion.contains("v98")) {
                            machine = Event.ConnectMachine.K200;
                        } else if (firmwareVersion.contains("v60")) {
                            machine = Event.ConnectMachine.K100;
                            // The MPOSJni singleton is created only for the K100 and K100S models.
                            MPOSJni.getInstance();
                        } else if (firmwareVersion.contains("v61")) {
                            machine = Event.ConnectMachine.K100S;
                            MPOSJni.getInstance();
                        } else if (firmwareVersion.contains("v32")) {
                            machine = Event.ConnectMachine.N1C;
                        } else {
                            machine = Event.ConnectMachine.OTHER;
                        }
                        ConnSession.getInstance().setConnectMachine(machine);//这是连接机具型号
                        // The machine code is the second and third characters, so "v9a100" yields
                        // "9a".
                        ConnSession.getInstance().setMachineCode(firmwareVersion.substring(1, 3));//这是连接码
                        ConnSession.getInstance().setBluetoothType(entity.getBluetoothType());//这是连接蓝牙类型
                        ConnSession.getInstance().setPbocType(entity.getPbocType());//这是pboc类型
                        ConnSession.getInstance().setFirmwareDownType(entity.getFirmwareDownType());//这是下载类型
                        ConnSession.getInstance().setFirmwareDownSize(entity.getFirmwareDownSize());//这是下载大小
                        DataPersistence.getInstance().setDeviceSn(entity.getSn());//这是设备序列号
                    }
                    //与设备连接成功
                    if (connectListener != null) {
                        connectListener.onDeviceConnected();
                    }
                    if (terminal != null) {
                        // Waits 50 ms, then sends the phone's current time. The "yyyyMMdd-HHmmss"
                        // string is split at the hyphen into an eight-digit date and a six-digit
                        // time.
                        SystemClock.sleep(50);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
                        String str = sdf.format(new Date());
                        String[] timeData = str.split("-");
                        terminal.setTerminalTime(new DateTimeEntity(timeData[0], timeData[1]));
                    }
                }
            }catch (NullPointerException e){
                LogUtils.error(e.getMessage());
                if (connectListener != null) {
                    connectListener.onDeviceDisConnected();
                }
            }
        }

        @Override
        public void onGetTerminalTime(DateTimeEntity dateTime) {

        }

        @Override
        public void onReceiveBatteryState(boolean isLowBatteryState) {

        }
    };

    //获得显示模块
    @Override
    public Display getDisplay() {
        // Like the other module getters below, builds the implementation on the first call and
        // returns the same object afterwards.
        if (null == display) {
            display = new DisplayImpl();
        }
        return display;
    }

    //获得刷卡模块
    @Override
    public CardReader getCardReader() {
        if (null == cardReader) {
            // CardReaderImpl registers itself on the EventBus in its constructor, so caching it
            // keeps a single card-event subscriber.
            cardReader = new CardReaderImpl();
        }
        return cardReader;
    }

    //获得IC模块
    @Override
    public ICCardHandler getICCard() {
        if (null == icCardHandler) {
            icCardHandler = new ICCardImpl();
        }
        return icCardHandler;
    }

    //获得Pinpad键盘模块
    @Override
    public PinPad getPinPad() {
        return null == pinPad ? new PinPadImpl() : pinPad;
    }

    //获得EMV模块
    @Override
    public EmvHandler getEmvHandler() {
        if (null == emvHandler) {
            emvHandler = new EmvHandlerImpl();
        }
        return emvHandler;
    }

    @Override
    public Terminal getTerminal() {
        if (null == terminal) {
            terminal = new TerminalImpl();
        }
        return terminal;
    }

    @Override
    public Printer getPrinter() {

        if (null == printer) {
            printer = new PrinterImpl();
        }
        return printer;
    }

    //获得Storage模块
    @Override
    public Storage getStorage() {
        if (null == storage) {
            storage = new StorageImpl();
        }
        return storage;
    }

}
