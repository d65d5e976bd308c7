package com.talnevel.poslib.xgd;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dorvovan.mpos.DeviceEngine;
import com.dorvovan.mpos.IDeviceEngineListener;
import com.dorvovan.mpos.SearchDeviceFailEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import standin.K205Reader;
import standin.StandInCard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
/**
 * The K205 driver (DeviceEngine over the oaf SDK and its SPP link) against the stand-in reader on Robolectric's
 * Bluetooth socket: scan, connect, serial, working keys, a card read, MAC and field 59.
 */
public class K205EngineTest {

    final List<String> log = new ArrayList<>();
    Bundle trade;
    String mac, tag59, sn;
    Boolean keys;
    boolean connected;

    @Test
    public void trade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(StandInCard.serial());
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        new K205Reader(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder()).start();

        DeviceEngine engine = DeviceEngine.getInstance(app, new IDeviceEngineListener() {
            public void onConnectedDevice() { connected = true; }
            public void onDisconnectedDevice() { log.add("disc"); }
            public void onBtDeviceSearchResult(BluetoothDevice d) { log.add("found " + d.getName()); }
            public void onBtDeviceSearchFailed(SearchDeviceFailEnum e) { log.add("fail " + e); }
            public void onGetTerminalInfo(Bundle b) { }
            public void onGetSN(String s) { sn = s; }
            public void onCalculatMAC(String m) { mac = m; }
            public void onTradeResult(Bundle b) { trade = b; }
            public void onUpdateWorkingKeyResult(boolean r) { keys = r; }
            public void onReturnTag59(String s) { tag59 = s; }
            public void onTradeCancel() { log.add("cancel"); }
            public void onError(int c, String m) { log.add("error " + c + m); }
            public void onICResponse(int c, byte[] d, byte[] b) { }
        });
        engine.searchBtDevice("", 60);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        await(() -> !log.isEmpty());
        assertEquals("found " + StandInCard.serial(), log.get(0));
        engine.connectDevice(device.getAddress());
        await(() -> connected);
        engine.getSN();
        assertEquals(StandInCard.serial(), sn);
        String pin = "11111111111111111111111111111111", macKey = "2222222222222222", tdk = "33333333333333333333333333333333";
        engine.updateWorkingKey(tdk + kcv(tdk), pin + kcv(pin), macKey + kcv(macKey));
        await(() -> keys != null);
        assertTrue(keys);
        engine.startTrade("1234", "consume", 30);
        await(() -> trade != null);
        assertEquals(StandInCard.pan(), trade.getString("cardNum"));
        assertEquals(StandInCard.sequence(), trade.getString("cardSerialNo"));
        assertTrue(trade.getString("pinblock").matches("[0-9A-F]{16}"));
        assertTrue(trade.getString("iccData").contains("9F0206000000001234"));
        engine.calculateMAC("0123456789ABCDEF0123456789ABCDEF");
        await(() -> mac != null);
        engine.getTag59("890128");
        await(() -> tag59 != null);
        assertTrue(mac.matches("[0-9A-F]{8}"));
        assertTrue(tag59.contains(hexOf(StandInCard.serial())));
        assertEquals(1, log.size());
    }

    static String kcv(String key) throws Exception {
        byte[] k = hex(key);
        byte[] k24 = new byte[24];
        for (int i = 0; i < 24; i++) k24[i] = k[i % k.length];
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(k24, "DESede"));
        byte[] e = c.doFinal(new byte[8]);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) sb.append(String.format("%02X", e[i] & 0xFF));
        return sb.toString();
    }

    static String hexOf(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes()) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no reply");
            Thread.sleep(10);
        }
    }
}
