package com.talnevel.poslib.xgd;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.talnevel.poslib.UenPosManager;
import com.talnevel.poslib.UenPosUtil;
import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.PosOrder;
import com.talnevel.poslib.data.SwipeCardInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.K205Reader;
import standin.StandInCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The K205 (XgdPosAdapter -> DeviceEngine -> oaf SDK -> SPP link) as UenPosManager drives it, against the stand-in
 * reader on Robolectric's Bluetooth socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XgdPosAdapterTest {

    private static final String PIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final String MAC_KEY = "1122334455667788";
    private static final String TRACK_KEY = "89ABCDEF0123456776543210FEDCBA98";

    /** The last value each listener callback gave, by callback name. */
    private final Map<String, Object> got = new HashMap<>();
    private Application app;
    private BluetoothDevice device;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(StandInCard.serial());
        // Robolectric gives every device the same socket: the reader sits on its streams
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        new K205Reader(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder()).start();

        UenPosManager pos = UenPosManager.getInstance();
        pos.resetPosStatus();
        pos.setPosInfo(UenPosUtil.getPosInfoByTerminalNoAndType(StandInCard.serial(), "K205"))
                .setPosOrder(new PosOrder("020000", "12.34", "T0001")).setPosListener(listener).init(app);
        // the trade flow finds the reader by the terminal number it is bound to
        pos.matchScanPosByName(app, StandInCard.serial());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        PosBtDevice found = (PosBtDevice) await("onSearchResult");
        pos.connectDevice(found.getAddress());
        assertEquals(true, await("onConnectedDevice"));
    }

    @After
    public void disconnect() {
        UenPosManager.getInstance().destorySDK();
        UenPosManager.getInstance().resetPosStatus();
        System.clearProperty("standin.card.type");
        System.clearProperty("standin.card.track2");
    }

    @Test
    public void readsTheCardAndComputesMacAndField59() throws Exception {
        UenPosManager pos = UenPosManager.getInstance();
        pos.getDeviceId();
        assertEquals(StandInCard.serial(), await("getDeviceId"));
        pos.updateWorkingKey(TRACK_KEY + kcv(TRACK_KEY), PIN_KEY + kcv(PIN_KEY), MAC_KEY + kcv(MAC_KEY));
        assertEquals(true, await("updateWorkingKeyResult"));

        pos.swipeCard("12.34");
        assertTrue(got.containsKey("onWaitingCard"));
        SwipeCardInfo card = (SwipeCardInfo) await("onSwipeCardData");
        assertEquals(SwipeCardInfo.TYPE_CARD_IC, card.getCardType());
        assertEquals(StandInCard.pan(), card.getCardNumber());
        assertEquals(StandInCard.sequence(), card.getCardSeqNum());
        assertTrue(card.getIcData().contains("9F0206000000001234"));
        // the PIN block holds the card holder's PIN under the PIN key (ISO 9564 format 0)
        String pan = StandInCard.pan();
        assertEquals(xor("06" + StandInCard.pin() + "FFFFFFFF", "0000" + pan.substring(pan.length() - 13, pan.length() - 1)),
                hex(des(PIN_KEY, Cipher.DECRYPT_MODE, hex(card.getPin()))));

        pos.calMac(new HashMap<>());
        assertTrue(((String) await("onReturnCalMac")).matches("[0-9A-F]{8}"));
        pos.getTag59();
        assertTrue(((String) await("onReturnTag59")).contains(hex(StandInCard.serial().getBytes())));
        assertFalse(got.containsKey("onPosCommonError"));
    }

    @Test
    public void bindingListsTheReadersFound() throws Exception {
        UenPosManager pos = UenPosManager.getInstance();
        pos.setOnlyGetDeviceId(true);
        try {
            pos.searchBtDevice(app);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            PosBtDevice found = (PosBtDevice) await("onFoundBtDevice");
            assertEquals(StandInCard.serial(), found.getName());
            assertEquals(device.getAddress(), found.getAddress());
        } finally {
            pos.stopSearchDevice();
            pos.setOnlyGetDeviceId(false);
        }
    }

    @Test
    public void keysThatFailTheirCheckValueAreRefused() throws Exception {
        UenPosManager.getInstance().updateWorkingKey(TRACK_KEY + kcv(TRACK_KEY), PIN_KEY + kcv(MAC_KEY),
                MAC_KEY + kcv(MAC_KEY));
        assertEquals(false, await("updateWorkingKeyResult"));
    }

    @Test
    public void aStripeCardTakesThePinOnTheKeypad() throws Exception {
        System.setProperty("standin.card.type", "MAG");
        System.setProperty("standin.card.track2", StandInCard.pan() + "=" + StandInCard.expiry() + "1010000000000");
        UenPosManager pos = UenPosManager.getInstance();
        pos.updateWorkingKey(TRACK_KEY + kcv(TRACK_KEY), PIN_KEY + kcv(PIN_KEY), MAC_KEY + kcv(MAC_KEY));
        await("updateWorkingKeyResult");
        pos.swipeCard("12.34");
        SwipeCardInfo card = (SwipeCardInfo) await("onSwipeCardData");
        assertEquals(SwipeCardInfo.TYPE_CARD_NOT_IC, card.getCardType());
        assertEquals(StandInCard.pan(), card.getCardNumber());
        // track 2 alone (no track 3 after it), its card number clear
        assertTrue(card.getEncTrack2().matches(StandInCard.pan() + "D[0-9A-F]{18}"));
        assertTrue(card.getPin().matches("[0-9A-F]{16}"));
    }

    @Test
    public void aChipCardsStripeIsRefused() throws Exception {
        System.setProperty("standin.card.type", "MAG");
        UenPosManager pos = UenPosManager.getInstance();
        pos.updateWorkingKey(TRACK_KEY + kcv(TRACK_KEY), PIN_KEY + kcv(PIN_KEY), MAC_KEY + kcv(MAC_KEY));
        await("updateWorkingKeyResult");
        pos.swipeCard("12.34");
        assertEquals("100 IC不能降级使用", await("onPosCommonError"));
        assertFalse(got.containsKey("onSwipeCardData"));
    }

    private final IPosCommonListener listener = new IPosCommonListener() {
        public void onWaitingCard() { got.put("onWaitingCard", true); }
        public void onFoundBtDevice(PosBtDevice posDevice) { got.put("onFoundBtDevice", posDevice); }
        public void onFoundBtDevice(List<PosBtDevice> posDevice) { got.put("onFoundBtDevice", posDevice); }
        public void onStartScanningDevice() { got.put("onStartScanningDevice", true); }
        public void onConnectedDevice(boolean isSuccess) { got.put("onConnectedDevice", isSuccess); }
        public void onDisconnectedDevice(boolean isSuccess) { got.put("onDisconnectedDevice", isSuccess); }
        public void onSwipeCardData(SwipeCardInfo info) { got.put("onSwipeCardData", info); }
        public void onReturnTag59(String tag) { got.put("onReturnTag59", tag); }
        public void onReturnCalMac(String mac) { got.put("onReturnCalMac", mac); }
        public void updateWorkingKeyResult(boolean isSuccess) { got.put("updateWorkingKeyResult", isSuccess); }
        public void onPosCommonError(int code, String errorMsg) { got.put("onPosCommonError", code + " " + errorMsg); }
        public void onFoundSystemBtDevice(List<BluetoothDevice> list) { got.put("onFoundSystemBtDevice", list); }
        public void onSearchResult(boolean isSuccess, PosBtDevice device) { got.put("onSearchResult", device); }
        public void onNotFoundDevice() { got.put("onNotFoundDevice", true); }
        public void getDeviceId(String deviceId) { got.put("getDeviceId", deviceId); }
        public void onReturnBlockedPin(String pinBlock) { got.put("onReturnBlockedPin", pinBlock); }
        public void onTransData(int type, String msg, Object data) { got.put("onTransData", msg); }
    };

    /** Runs the main looper until the callback has come (the reader answers on its own thread). */
    private Object await(String callback) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!got.containsKey(callback)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no " + callback + "; got " + got);
            Thread.sleep(5);
        }
        return got.get(callback);
    }

    private static String kcv(String key) throws Exception {
        return hex(des(key, Cipher.ENCRYPT_MODE, new byte[8])).substring(0, 8);
    }

    /** Triple DES with a key of 8 or 16 bytes given as hex. */
    private static byte[] des(String key, int mode, byte[] data) throws Exception {
        String k = (key + key + key).substring(0, 48);
        if (key.length() == 32) k = key + key.substring(0, 16);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(hex(k), "DESede"));
        return cipher.doFinal(data);
    }

    private static String xor(String a, String b) {
        byte[] x = hex(a), y = hex(b);
        for (int i = 0; i < x.length; i++) x[i] ^= y[i];
        return hex(x);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }
}
