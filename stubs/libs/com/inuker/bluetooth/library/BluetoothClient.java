// Stand-in for inuker BluetoothKit's BluetoothClient: radio state and device search, done with Android's
// BluetoothAdapter. A search reports the bonded devices, then runs discovery (ACTION_FOUND) for the request's
// duration; BLE and classic phases both run as discovery. Under Robolectric, ShadowBluetoothAdapter is the radio.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver stateReceiver;
    private Boolean lastState;
    private Search current;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter a = adapter();
        return a != null && a.isEnabled();
    }

    public void openBluetooth() {
        BluetoothAdapter a = adapter();
        if (a != null && a.enable() && a.isEnabled()) {
            notifyState(true);
        }
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.add(listener);
        if (stateReceiver == null) {
            lastState = isBluetoothOpened();
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        notifyState(true);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        notifyState(false);
                    }
                }
            };
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
    }

    private synchronized void notifyState(boolean on) {
        if (lastState != null && lastState == on) {
            return;
        }
        lastState = on;
        for (BluetoothStateListener l : stateListeners) {
            l.onBluetoothStateChanged(on);
        }
    }

    public synchronized void search(SearchRequest request, SearchResponse response) {
        if (current != null) {
            current.finish(false);
        }
        current = new Search(response);
        current.start(request.getDuration());
    }

    public synchronized void stopSearch() {
        if (current != null) {
            current.finish(false);
        }
    }

    /** One running search: bonded devices first, then what discovery finds, each address once. */
    private class Search extends BroadcastReceiver implements Runnable {
        private final SearchResponse response;
        private final Set<String> seen = ConcurrentHashMap.newKeySet();
        private boolean done;

        Search(SearchResponse response) {
            this.response = response;
        }

        void start(long duration) {
            BluetoothAdapter a = adapter();
            response.onSearchStarted();
            if (a == null || !a.isEnabled()) {
                finish(true);
                return;
            }
            context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            Set<BluetoothDevice> bonded = a.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice d : bonded) {
                    found(d, null);
                }
            }
            if (done) {
                return;
            }
            a.startDiscovery();
            handler.postDelayed(this, duration);
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (d != null) {
                found(d, intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
            }
        }

        private void found(BluetoothDevice d, String name) {
            if (!done && seen.add(d.getAddress())) {
                response.onDeviceFounded(new SearchResult(d, name));
            }
        }

        /** The search's time is up. */
        @Override
        public void run() {
            finish(true);
        }

        void finish(boolean timeUp) {
            synchronized (BluetoothClient.this) {
                if (done) {
                    return;
                }
                done = true;
                if (current == this) {
                    current = null;
                }
            }
            handler.removeCallbacks(this);
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException notRegistered) {
                // the radio was off: nothing was registered
            }
            BluetoothAdapter a = adapter();
            if (a != null && a.isDiscovering()) {
                a.cancelDiscovery();
            }
            if (timeUp) {
                response.onSearchStopped();
            } else {
                response.onSearchCanceled();
            }
        }
    }
}
