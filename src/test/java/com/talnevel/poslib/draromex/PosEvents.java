package com.talnevel.poslib.draromex;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.talnevel.poslib.common.IPosCommonListener;
import com.talnevel.poslib.data.PosBtDevice;
import com.talnevel.poslib.data.SwipeCardInfo;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** What an adapter reports to UenPosManager, in order; the main looper runs while a test waits. */
class PosEvents implements IPosCommonListener {

    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    volatile SwipeCardInfo card;

    String next() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String e = queue.poll(20, TimeUnit.MILLISECONDS);
            if (e != null) return e;
        }
        throw new AssertionError("the adapter reported nothing");
    }

    /** What came after the main looper ran its queue, or null. */
    String pending() {
        shadowOf(Looper.getMainLooper()).idle();
        return queue.poll();
    }

    @Override public void onWaitingCard() { queue.add("waiting"); }
    @Override public void onFoundBtDevice(PosBtDevice posDevice) { }
    @Override public void onFoundBtDevice(List<PosBtDevice> posDevice) { }
    @Override public void onStartScanningDevice() { }
    @Override public void onConnectedDevice(boolean isSuccess) { queue.add(isSuccess ? "connected" : "not connected"); }
    @Override public void onDisconnectedDevice(boolean isSuccess) { queue.add("disconnected"); }
    @Override public void onSwipeCardData(SwipeCardInfo info) { card = info; queue.add("card"); }
    @Override public void onReturnTag59(String tag) { queue.add("tag59 " + tag); }
    @Override public void onReturnCalMac(String mac) { queue.add("mac " + mac); }
    @Override public void updateWorkingKeyResult(boolean isSuccess) { queue.add("keys " + isSuccess); }
    @Override public void onPosCommonError(int code, String errorMsg) { queue.add("error " + code + " " + errorMsg); }
    @Override public void onFoundSystemBtDevice(List<BluetoothDevice> listBluetoothDevice) { }
    @Override public void onSearchResult(boolean isSuccess, PosBtDevice mPosBtDevice) {
        queue.add(isSuccess ? "found " + mPosBtDevice.getName() + " " + mPosBtDevice.getAddress() : "not found");
    }
    @Override public void onNotFoundDevice() { }
    @Override public void getDeviceId(String deviceId) { queue.add("deviceId " + deviceId); }
    @Override public void onReturnBlockedPin(String pinBlock) { queue.add("pin " + pinBlock); }
    @Override public void onTransData(int type, String msg, Object data) { queue.add("trans " + type + " " + msg); }
}
