/*
 * A single shared instance must get init before any event, because init both registers it on
 * EventBus and supplies the context that scanning needs. The socket and its output stream are
 * shared between the event threads and one reader thread per link, and are guarded by the
 * instance's monitor. close() reports whether a link was open, and every path that posts
 * Disconnected goes through it, so one link ends with at most one Disconnected.
 */
package com.dorvovan.libbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.scf4a.Event;

/**
 * The classic Bluetooth link (SPP over RFCOMM) to the reader. It follows the connection events on EventBus:
 * StartScanner/StopScanner run the adapter's discovery and report each device found (BackScanResult); Connect
 * opens an RFCOMM socket to the address and reports BTConnected, then Disconnected when the link ends; SendData
 * is written to the reader, and what the reader sends comes back as ReceivedData.
 */
public class SppConnectMain {

    /**
     * The standard Serial Port Profile service UUID, which the RFCOMM socket looks up in the
     * reader's service record.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static SppConnectMain instance;

    /**
     * The application context is kept, so the discovery receiver is not tied to whatever activity
     * called init.
     */
    private Context context;
    /**
     * True exactly while foundReceiver is registered, so the receiver is never registered twice or
     * unregistered when it is not registered.
     */
    private boolean scanning;
    /**
     * The socket and out are set and cleared together under the monitor, and both are null while
     * no link is open.
     */
    private BluetoothSocket socket;
    private OutputStream out;

    public static synchronized SppConnectMain getInstance() {
        if (instance == null) {
            instance = new SppConnectMain();
        }
        return instance;
    }

    /**
     * The isRegistered check lets init run more than once without registering this instance twice.
     */
    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Stops discovery, then closes any link without posting Disconnected, and only then leaves
     * EventBus.
     */
    public void unRegister() {
        onEvent(new Event.StopScanner());
        close();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Each ACTION_FOUND broadcast carries one device, which is posted at once as a scan result.
     */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            EventBus.getDefault().post(new Event.BackScanResult(device));
        }
    };

    /** A scan while one runs starts discovery again. Failure codes: 3 discovery did not start, 4 no Bluetooth. */
    public void onEvent(Event.StartScanner event) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            EventBus.getDefault().post(new Event.ScanFailed(4));
            return;
        }
        // The receiver is registered only on the first start, so a repeated start reuses it.
        if (!scanning) {
            scanning = true;
            context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
        // Cancelling first makes a start during a running discovery begin a fresh one.
        adapter.cancelDiscovery();
        if (!adapter.startDiscovery()) {
            // The receiver is unregistered and the flag is reset before failure code 3 is
            // reported.
            onEvent(new Event.StopScanner());
            EventBus.getDefault().post(new Event.ScanFailed(3));
        }
    }

    public void onEvent(Event.StopScanner event) {
        if (scanning) {
            scanning = false;
            context.unregisterReceiver(foundReceiver);
            // The adapter here is not null, because scanning only becomes true after StartScanner
            // has found an adapter.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }

    /** Connecting blocks until the reader answers, so it runs off the caller's thread. */
    public void onEventBackgroundThread(Event.Connect event) {
        // Connect events for other link types are left to the other links.
        if (event.getType() != Event.ConnectType.SPP) {
            return;
        }
        // An earlier link is closed first, and no Disconnected is posted for it.
        close();
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(event.getMac());
            final BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                // If connect fails, the socket is closed and the error is rethrown, so the outer
                // catch posts Disconnected.
                s.connect();
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closed anyway
                }
                throw e;
            }
            // The socket and its stream are published together, so SendData and close never see
            // one without the other.
            synchronized (this) {
                socket = s;
                out = s.getOutputStream();
            }
            // Each link gets its own reader thread. It is a daemon thread, so it never keeps the
            // process alive.
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(s);
                }
            }, "spp-read");
            reader.setDaemon(true);
            reader.start();
            // BTConnected is posted only once the reader thread is already running, so no incoming
            // data is missed.
            EventBus.getDefault().post(new Event.BTConnected());
        } catch (IOException | IllegalArgumentException e) {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, and that
            // case is reported as Disconnected too.
            EventBus.getDefault().post(new Event.Disconnected());
        }
    }

    public void onEvent(Event.DisConnect event) {
        // Disconnected is posted only when a link was actually open.
        if (event.getType() == Event.ConnectType.SPP && close()) {
            EventBus.getDefault().post(new Event.Disconnected());
        }
    }

    /**
     * The stream is read under the lock but written outside it, so a slow write does not hold up
     * close. Data sent while no link is open is dropped silently.
     */
    public void onEvent(Event.SendData event) {
        OutputStream o;
        synchronized (this) {
            o = out;
        }
        if (o == null) {
            return;
        }
        try {
            o.write(event.getData());
            o.flush();
        } catch (IOException e) {
            // A failed write ends the link and reports it once.
            if (close()) {
                EventBus.getDefault().post(new Event.Disconnected());
            }
        }
    }

    private void read(BluetoothSocket s) {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int n;
            // Each chunk is copied because the buffer is reused. Chunks follow the stream, so one
            // reader frame may arrive split across several events or joined with another.
            while ((n = in.read(buffer)) > 0) {
                EventBus.getDefault().post(new Event.ReceivedData(Arrays.copyOf(buffer, n)));
            }
        } catch (IOException e) {
            // the link is gone
        }
        // The reader thread closes the link only if its socket is still the current one. If a
        // newer Connect replaced it, the old thread exits without touching the new link.
        boolean current;
        synchronized (this) {
            current = socket == s;
        }
        if (current && close()) {
            EventBus.getDefault().post(new Event.Disconnected());
        }
    }

    /** @return whether a link was open */
    private synchronized boolean close() {
        // Returns false when nothing is open, which lets callers skip a second Disconnected.
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // closed anyway
        }
        socket = null;
        out = null;
        return true;
    }
}
