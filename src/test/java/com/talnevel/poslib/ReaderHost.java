package com.talnevel.poslib;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.common.PosConfig;
import com.talnevel.poslib.data.BusinessType;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.PosOrder;
import com.talnevel.poslib.data.SwipeCardInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ReaderCrypto;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader tests' host: plays the app's and the host's part around UenPosManager and the adapters: a Bluetooth
 * radio that is on, a reader of a given name that discovery finds, and an IPosCommonListener ({@link #listener})
 * that records what the card-reader layer reports, in order. Each report is its callback's name, a value (the
 * device, card, id, MAC, PIN block, key result, error "code msg", onTransData's type) and, for onTransData, its msg.
 */
public class ReaderHost {

    /** Working keys as the server's sign-in gives them: data and PIN keys 16 bytes, MAC key 8, each + check value. */
    public static final String DES_KEY = withCheck("0123456789ABCDEFFEDCBA9876543210");
    public static final String PIN_KEY = withCheck("11223344556677888877665544332211");
    public static final String MAC_KEY = withCheck("A1B2C3D4E5F60718");

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> events = new ArrayList<>();
    private int seen;

    public final IPosCommonListener listener = new IPosCommonListener() {
        public void onWaitingCard() { add("onWaitingCard", null, null); }
        public void onFoundBtDevice(PosBtDevice d) { add("onFoundBtDevice", d, null); }
        public void onFoundBtDevice(List<PosBtDevice> d) { add("onFoundBtDevices", d, null); }
        public void onStartScanningDevice() { add("onStartScanningDevice", null, null); }
        public void onConnectedDevice(boolean ok) { add("onConnectedDevice", ok, null); }
        public void onDisconnectedDevice(boolean ok) { add("onDisconnectedDevice", ok, null); }
        public void onSwipeCardData(SwipeCardInfo info) { add("onSwipeCardData", info, null); }
        public void onReturnTag59(String tag) { add("onReturnTag59", tag, null); }
        public void onReturnCalMac(String mac) { add("onReturnCalMac", mac, null); }
        public void updateWorkingKeyResult(boolean ok) { add("updateWorkingKeyResult", ok, null); }
        public void onPosCommonError(int code, String msg) { add("onPosCommonError", code + " " + msg, null); }
        public void onFoundSystemBtDevice(List<BluetoothDevice> l) { add("onFoundSystemBtDevice", l, null); }
        public void onSearchResult(boolean ok, PosBtDevice d) { add("onSearchResult", ok ? d : null, null); }
        public void onNotFoundDevice() { add("onNotFoundDevice", null, null); }
        public void getDeviceId(String id) { add("getDeviceId", id, null); }
        public void onReturnBlockedPin(String pin) { add("onReturnBlockedPin", pin, null); }
        public void onTransData(int type, String msg, Object data) { add("onTransData", type, msg); }
    };

    public ReaderHost() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PosConfig.businessType = BusinessType.COMMON_RECEIVABLE;
    }

    /** key (hex) followed by its check value. */
    public static String withCheck(String key) {
        return key + ReaderCrypto.hex(ReaderCrypto.kcv(ReaderCrypto.hex(key)));
    }

    private synchronized void add(String name, Object value, String msg) {
        events.add(new Object[]{name, value, msg});
    }

    /** Sets UenPosManager up for terminal sn of the server's model string, as the trade flow does, and inits it. */
    public UenPosManager init(String sn, String model, String amount) {
        UenPosManager m = UenPosManager.getInstance();
        m.resetPosStatus();
        m.setOnlyGetDeviceId(false);
        assertTrue(m.setPosInfo(UenPosUtil.getPosInfoByTerminalNoAndType(sn, model))
                .setPosOrder(new PosOrder("199053", amount, "T20261217000001"))
                .setPosListener(listener)
                .init(app));
        return m;
    }

    /** The reader named name, at address, is found by the discovery a search started. */
    public void readerInRange(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        long end = System.currentTimeMillis() + 10_000;
        while (!adapter.isDiscovering()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no discovery started");
            sleep();
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Finds terminal sn (announcing itself as btName) and connects it, the way the trade flow does. */
    public void connect(UenPosManager m, String sn, String btName, String address) {
        m.matchScanPosByName(app, sn);
        readerInRange(btName, address);
        PosBtDevice device = (PosBtDevice) next("onSearchResult");
        m.stopSearchDevice();
        m.connectDevice(device.getAddress());
        assertTrue((Boolean) next("onConnectedDevice"));
    }

    /** The value of the next report of that name (waiting for it up to 10 s); reports of other names before it are passed. */
    public Object next(String name) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Object[] e = take(name);
            if (e != null) return e[1];
            sleep();
        }
        fail("no " + name + "; reported: " + reported());
        return null;
    }

    /** The next report of any name, as {name, value, msg} (waiting for it up to 10 s). */
    public Object[] next() {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Object[] e = take(null);
            if (e != null) return e;
            sleep();
        }
        fail("nothing reported after: " + reported());
        return null;
    }

    /** The next report once the main looper has run its queue, or null when there is none. */
    public Object[] pending() {
        return take(null);
    }

    private Object[] take(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (this) {
            for (int i = seen; i < events.size(); i++) {
                if (name == null || events.get(i)[0].equals(name)) {
                    seen = i + 1;
                    return events.get(i);
                }
            }
        }
        return null;
    }

    private synchronized String reported() {
        StringBuilder sb = new StringBuilder();
        for (Object[] e : events) sb.append(e[0]).append('=').append(e[1]).append(' ');
        return sb.toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
