package com.trendit.youen;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ReaderKeys;
import standin.ReaderLink;
import standin.StandInCard;

/**
 * Stand-in for the DaTrend (trendit youen) swiper SDK (not served): the controller of an M2/M5 reader, with
 * only the members DaTrendAdapter calls. The reader presents StandInCard's card and serial (TERMINALSN), keeps
 * the working keys loaded, sends track 2 encrypted under the track key, takes StandInCard's PIN on its keypad
 * as an X9.8 block under the PIN key and MACs under the MAC key (standin.ReaderKeys). CARDTYPE: 0 chip,
 * 1 contactless, 2 stripe.
 */
public class DQSwiperController {
    private final Context context;
    private final DQSwiperControllerListener listener;
    private final ReaderKeys keys = new ReaderKeys();
    private BluetoothSocket socket;
    private Runnable scanStop;

    public DQSwiperController(Context context, DQSwiperControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startScan(int timeoutSeconds) {
        listener.onDeviceScanning();
        scanStop = ReaderLink.discover(context, timeoutSeconds * 1000L, new ReaderLink.Scan() {
            @Override
            public void onFound(List<BluetoothDevice> found) {
                List<DQBleDevice> list = new ArrayList<>();
                for (BluetoothDevice d : found) list.add(new DQBleDevice(d));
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
        info.put("TERMINALSN", StandInCard.serial());
        listener.onReturnDeviceInfo(info);
    }

    public void updateWorkingKey(String pinKey, String macKey, String trackKey) {
        listener.onUpdateWorkingKey(keys.load(pinKey, macKey, trackKey));
    }

    /** Reads the card for amountFen (fen, "1234" for 12.34). */
    public void startReadCard(String amountFen, int timeoutSeconds) {
        listener.onWaitingForCardSwipe();
        if (!keys.hasKeys()) {
            listener.onError(1008);
            return;
        }
        listener.onDetectedCard();
        String[] card = keys.readCard(Long.parseLong(amountFen));
        Map<String, String> info = new HashMap<>();
        String type = StandInCard.type();
        info.put("CARDTYPE", "MAG".equals(type) ? "2" : "NFC".equals(type) ? "1" : "0");
        info.put("CARDNUMBER", card[0]);
        info.put("TRACK2", card[1]);
        if (card[2] != null) {
            info.put("ICDATA", card[2]);
            info.put("CRDSQN", StandInCard.sequence());
        }
        listener.onReturnCardInfo(info);
    }

    /** PIN entry on the keypad for the card just read. */
    public void startPinInput(int timeoutSeconds) {
        String block = keys.pinBlock(StandInCard.pin());
        if (block == null) listener.onError(2004);
        else listener.onEncryptPin(block);
    }

    public void calculateMac(String data) {
        String mac = keys.mac(data);
        if (mac == null) listener.onError(1008);
        else listener.onPinMac(mac);
    }

    public void cancel() {
        keys.forgetCard();
    }
}
