package com.renritec.jhlblueconn;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renritec.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.IccData;
import standin.ReaderCrypto;
import standin.StandInCard;

/**
 * Stand-in, not the vendor's code: the JHL reader SDK's entry class (M60/M60_A/A80/HM600), the
 * SDK and the reader in one, with the members the app calls (the tree holds no protocol for this
 * reader). Scanning is Android's Bluetooth discovery and the link a plain RFCOMM socket to the
 * address the app gives; Robolectric's BluetoothAdapter is the host. Behind it the reader presents
 * StandInCard's card and serial number, keeps the working keys the app writes (used as written:
 * the stand-in holds no master key and does not verify check values) and does the key work with
 * JDK crypto (standin.ReaderCrypto, standin.IccData): track 2 under the track key, MAC under the MAC key, PIN block under
 * the PIN key. Callbacks come from the reader's own thread.
 */
public class BluetoothCommmanager {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothCommmanager instance;
    /** The encryption modes the app sets; the stand-in encrypts in the one way described above. */
    private static int[] encryMode;

    private final Context context;
    private final ExecutorService reader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "JhlReader");
        t.setDaemon(true);
        return t;
    });
    private volatile BlueStateListenerCallback callback;
    private BluetoothSocket socket;
    private BroadcastReceiver scanReceiver;
    private Timer scanTimer;
    private byte[] pinKey;
    private byte[] macKey;
    private byte[] trackKey;

    private BluetoothCommmanager(Context context) {
        this.context = context;
    }

    /** One instance; each call hands it the latest callback. */
    public static synchronized BluetoothCommmanager getInstance(BlueStateListenerCallback callback, Context context) {
        if (instance == null) {
            instance = new BluetoothCommmanager(context.getApplicationContext());
        }
        instance.callback = callback;
        return instance;
    }

    public static void SetEncryMode(int pinMode, int trackMode, int macMode) {
        encryMode = new int[]{pinMode, trackMode, macMode};
    }

    public boolean isBTConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Discovery for timeoutSec seconds; each device whose name starts with one of names is
     * reported; then onScanTimeout.
     */
    public synchronized void ScanDevice(final String[] names, int timeoutSec, int mode) {
        StopScanDevice();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.onBluetoothPowerOff();
            return;
        }
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device == null ? null : device.getName();
                if (name == null) {
                    return;
                }
                for (String n : names) {
                    if (n != null && name.startsWith(n)) {
                        ArrayList<BluetoothIBridgeDevice> found = new ArrayList<>();
                        found.add(new BluetoothIBridgeDevice(name, device.getAddress()));
                        callback.onDeviceFound(found);
                        return;
                    }
                }
            }
        };
        context.registerReceiver(scanReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        adapter.startDiscovery();
        scanTimer = new Timer(true);
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                StopScanDevice();
                callback.onScanTimeout();
            }
        }, timeoutSec * 1000L);
    }

    public synchronized void StopScanDevice() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (scanReceiver != null) {
            context.unregisterReceiver(scanReceiver);
            scanReceiver = null;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
        }
    }

    public void ConnectDevice(final String mac) {
        StopScanDevice();
        reader.execute(() -> {
            try {
                BluetoothSocket s = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                        .createRfcommSocketToServiceRecord(SPP_UUID);
                s.connect();
                socket = s;
                callback.onBluetoothConected();
            } catch (IOException | RuntimeException e) {
                callback.onBluetoothConectedFail();
            }
        });
    }

    public void GetDeviceInfo() {
        reader.execute(() -> {
            if (!isBTConnected()) {
                callback.onError(1, "设备未连接");
                return;
            }
            Map<String, String> info = new HashMap<>();
            info.put("SN", StandInCard.serial());
            callback.onDeviceInfo(info);
        });
    }

    /**
     * PIN key, MAC key and track key one after the other, equal lengths: each 8 or 16 key bytes,
     * optionally followed by a 4-byte check value.
     */
    public void WriteWorkKey(final byte[] keys) {
        reader.execute(() -> {
            // pin ‖ mac ‖ des, three parts of one size, or 16-byte pin/des keys and an 8-byte mac key, each with its check value
            boolean mixed = keys != null && keys.length == 52;
            int part = mixed ? 20 : keys == null ? 0 : keys.length / 3;
            int macPart = mixed ? 12 : part;
            int keyLen = part == 8 || part == 12 ? 8 : part == 16 || part == 20 ? 16 : 0;
            if (!isBTConnected() || keyLen == 0 || (!mixed && keys.length % 3 != 0)) {
                callback.onLoadWorkKeySucc(false);
                return;
            }
            pinKey = Arrays.copyOfRange(keys, 0, keyLen);
            macKey = Arrays.copyOfRange(keys, part, part + (mixed ? 8 : keyLen));
            trackKey = Arrays.copyOfRange(keys, part + macPart, part + macPart + keyLen);
            callback.onLoadWorkKeySucc(true);
        });
    }

    /**
     * Waits for the card (StandInCard's, presented at once) and reports it. A magnetic read of a
     * chip card (service code 2xx or 6xx) is reported as Downgrad "1".
     */
    public void MagnCard(final long timeoutMs, final long amountFen, final int mode) {
        reader.execute(() -> {
            if (!isBTConnected()) {
                callback.onError(1, "设备未连接");
                return;
            }
            if (trackKey == null) {
                callback.onError(2, "工作密钥未加载");
                return;
            }
            callback.onWaitingForCardSwipe();
            String type = StandInCard.type();
            String pan = StandInCard.pan();
            String track2 = StandInCard.track2();
            Map<String, String> card = new HashMap<>();
            if ("MAG".equals(type)) {
                String service = track2.substring(track2.indexOf('=') + 5);
                card.put("Downgrad", service.startsWith("2") || service.startsWith("6") ? "1" : "0");
                card.put("CardType", "0");
            } else {
                if ("IC".equals(type)) {
                    callback.onDetectIC();
                }
                card.put("Downgrad", "0");
                card.put("CardType", "IC".equals(type) ? "1" : "2");
                card.put("PanSeqNo", StandInCard.sequence());
                card.put("Track55", IccData.field55(amountFen, trackKey));
            }
            card.put("PAN", pan);
            card.put("Encrytrack2", ReaderCrypto.hex(ReaderCrypto.encryptTrack(trackKey, track2)));
            card.put("Encrytrack3", "");
            callback.swipCardSucess(pan);
            callback.onReadCardData(card);
        });
    }

    /** The UnionPay MAC of the data under the MAC key, as its 8 characters. */
    public void GetMac(final byte[] data) {
        reader.execute(() -> {
            if (macKey == null || data == null) {
                callback.onError(3, "MAC计算失败");
                return;
            }
            callback.getMacSucess(new String(ReaderCrypto.ecbMac(macKey, data)));
        });
    }

    /** The PIN typed on the phone, as a format 0 PIN block under the PIN key (hex). */
    public static void getEncPin(final String pin, final String pan) {
        final BluetoothCommmanager m = instance;
        if (m == null) {
            return;
        }
        m.reader.execute(() -> {
            if (m.pinKey == null || pin == null || pan == null || pan.length() < 13) {
                m.callback.onError(4, "PIN加密失败");
                return;
            }
            m.callback.onGetEncPINComplete(ReaderCrypto.hex(ReaderCrypto.pinBlock(m.pinKey, pin, pan)));
        });
    }

    /** Closes the link the app asked to close (no onBluetoothDisconnected: that reports a dropped link). */
    public void DisConnectBlueDevice() {
        StopScanDevice();
        reader.execute(() -> {
            BluetoothSocket s = socket;
            socket = null;
            pinKey = macKey = trackKey = null;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        });
    }
}
