package com.talnevel.poslib.poslib;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.UenPosUtil;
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
 * Plays the app's and the host's part around UenPosManager: a Bluetooth radio that is on, a reader device of a
 * given name that discovery finds, and an IPosCommonListener that records what the card-reader layer reports.
 */
class ReaderHost {

    /** Working keys as the server's sign-in gives them: data and PIN keys of 16 bytes, MAC key of 8, each + check value. */
    static final String DES_KEY = withCheck("0123456789ABCDEFFEDCBA9876543210");
    static final String PIN_KEY = withCheck("11223344556677888877665544332211");
    static final String MAC_KEY = withCheck("A1B2C3D4E5F60718");

    final Application app = RuntimeEnvironment.getApplication();
    final List<Object[]> events = new ArrayList<>();
    private int seen;

    final IPosCommonListener listener = new IPosCommonListener() {
        public void onWaitingCard() { add("onWaitingCard", null); }
        public void onFoundBtDevice(PosBtDevice d) { add("onFoundBtDevice", d); }
        public void onFoundBtDevice(List<PosBtDevice> d) { add("onFoundBtDevices", d); }
        public void onStartScanningDevice() { add("onStartScanningDevice", null); }
        public void onConnectedDevice(boolean ok) { add("onConnectedDevice", ok); }
        public void onDisconnectedDevice(boolean ok) { add("onDisconnectedDevice", ok); }
        public void onSwipeCardData(SwipeCardInfo info) { add("onSwipeCardData", info); }
        public void onReturnTag59(String tag) { add("onReturnTag59", tag); }
        public void onReturnCalMac(String mac) { add("onReturnCalMac", mac); }
        public void updateWorkingKeyResult(boolean ok) { add("updateWorkingKeyResult", ok); }
        public void onPosCommonError(int code, String msg) { add("onPosCommonError", code + " " + msg); }
        public void onFoundSystemBtDevice(List<BluetoothDevice> l) { add("onFoundSystemBtDevice", l); }
        public void onSearchResult(boolean ok, PosBtDevice d) { add("onSearchResult", ok ? d : null); }
        public void onNotFoundDevice() { add("onNotFoundDevice", null); }
        public void getDeviceId(String id) { add("getDeviceId", id); }
        public void onReturnBlockedPin(String pin) { add("onReturnBlockedPin", pin); }
        public void onTransData(int type, String msg, Object data) { add("onTransData", type + " " + msg); }
    };

    ReaderHost() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PosConfig.businessType = BusinessType.COMMON_RECEIVABLE;
    }

    private static String withCheck(String key) {
        return key + ReaderCrypto.hex(ReaderCrypto.kcv(ReaderCrypto.hex(key)));
    }

    private synchronized void add(String name, Object value) {
        events.add(new Object[]{name, value});
    }

    /** Sets UenPosManager up for the terminal sn of the server's model string, as the trade flow does, and inits it. */
    UenPosManager init(String sn, String model, String amount) {
        UenPosManager m = UenPosManager.getInstance();
        m.resetPosStatus();
        m.setOnlyGetDeviceId(false);
        assertTrue(m.setPosInfo(UenPosUtil.getPosInfoByTerminalNoAndType(sn, model))
                .setPosOrder(new PosOrder("199053", amount, "T20261217000001"))
                .setPosListener(listener)
                .init(app));
        return m;
    }

    /** The reader named name, at address, is found by the discovery the search started. */
    void readerInRange(String name, String address) {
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

    /** The value of the next report of that name (waiting for it up to 10 s). */
    Object next(String name) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (this) {
                for (int i = seen; i < events.size(); i++) {
                    if (events.get(i)[0].equals(name)) {
                        seen = i + 1;
                        return events.get(i)[1];
                    }
                }
            }
            sleep();
        }
        synchronized (this) {
            fail("no " + name + "; reported: " + names());
        }
        return null;
    }

    private String names() {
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
