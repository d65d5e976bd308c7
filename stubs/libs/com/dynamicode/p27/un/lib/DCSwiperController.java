package com.dynamicode.p27.un.lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dynamicode.p27.un.lib.bluetooth4.DcBleDevice;
import com.dynamicode.p27.un.lib.inter.DCSwiperControllerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ReaderKeys;
import standin.ReaderLink;
import standin.StandInCard;

/**
 * Stand-in for the DynamiCode P27/P84 swiper SDK (not served): the controller of a P27/P84 reader, with only
 * the members DynamiCodePosAdapter calls. The reader presents StandInCard's card and serial (KSN), keeps the
 * working keys loaded, sends track 2 encrypted under the track key, makes X9.8 PIN blocks under the PIN key (of
 * StandInCard's PIN typed on its keypad, or of a PIN typed on the phone) and MACs under the MAC key
 * (standin.ReaderKeys). ICCARDFLAG: 1 stripe, 2 chip, 3 contactless.
 */
public class DCSwiperController {
    private final Context context;
    private final DCSwiperControllerListener listener;
    private final ReaderKeys keys = new ReaderKeys();
    private BluetoothSocket socket;
    private Runnable scanStop;

    public DCSwiperController(Context context, DCSwiperControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startScan(int timeoutSeconds) {
        listener.onDeviceScanning();
        scanStop = ReaderLink.discover(context, timeoutSeconds * 1000L, new ReaderLink.Scan() {
            @Override
            public void onFound(List<BluetoothDevice> found) {
                List<DcBleDevice> list = new ArrayList<>();
                for (BluetoothDevice d : found) list.add(new DcBleDevice(d.getName(), d.getAddress()));
                listener.onDeviceListRefresh(list);
            }

            @Override
            public void onStopped(boolean timedOut) {
                listener.onDeviceScanStopped();
            }
        });
    }

    public void stopScan() {
        if (scanStop != null) scanStop.run();
    }

    public void connectDevice(String address) {
        try {
            socket = ReaderLink.open(address);
            listener.onDeviceConnected();
        } catch (Exception e) {
            listener.onDeviceConnectedFailed();
        }
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public void disconnectDevice() {
        if (socket == null) return;
        ReaderLink.close(socket);
        socket = null;
        listener.onDeviceDisconnected();
    }

    public void getDeviceInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("KSN", StandInCard.serial());
        listener.onReturnDeviceInfo(info);
    }

    /** Keeps the three working keys; false (keeping none) if one is malformed or fails its check value. */
    public boolean updateWorkingKey(String pinKey, String macKey, String trackKey) {
        return keys.load(pinKey, macKey, trackKey);
    }

    /** Reads the card for amountFen (fen, "1234" for 12.34). */
    public void startSwipe(String amountFen, int timeoutSeconds) {
        listener.onWaitingForCardSwipe();
        if (!keys.hasKeys()) {
            listener.onError(4104);
            return;
        }
        listener.onDetectedCard();
        String[] card = keys.readCard(Long.parseLong(amountFen));
        Map<String, String> info = new HashMap<>();
        String type = StandInCard.type();
        info.put("ICCARDFLAG", "MAG".equals(type) ? "1" : "NFC".equals(type) ? "3" : "2");
        info.put("CARDNUMBER", card[0]);
        info.put("TRACK2", card[1]);
        if (card[2] != null) {
            info.put("ICDATA", card[2]);
            info.put("CRDSQN", StandInCard.sequence());
        }
        listener.onReturnCardInfo(info);
    }

    /** PIN entry on the keypad for the card just read. */
    public void getPinBlock(int timeoutSeconds) {
        String block = keys.pinBlock(StandInCard.pin());
        if (block == null) listener.onError(4104);
        else listener.onReturnPinBlock(block);
    }

    /** The PIN block (hex) of a PIN typed on the phone, for the card just read; null without card or key. */
    public String encryptPin(String pin) {
        return keys.pinBlock(pin);
    }

    /** The MAC (hex) of data (hex); null without a MAC key. */
    public String calculateMac(String data) {
        return keys.mac(data);
    }

    public void cancel() {
        keys.forgetCard();
    }
}
