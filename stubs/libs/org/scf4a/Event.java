// Stand-in for scf4a's Event: the EventBus messages between the reader driver and the connection layer.
package org.scf4a;

import android.bluetooth.BluetoothDevice;

public class Event {

    public enum ConnectType { BLE, SPP, USB }

    public enum ConnectMachine { K100, K100S, K200, N1C, OTHER }

    public static class StartScanner {
    }

    public static class StopScanner {
    }

    public static class UsbConnect {
    }

    public static class UsbDisConnect {
    }

    public static class BTConnected {
    }

    public static class Disconnected {
    }

    public static class Connect {
        private final String mac;
        private final ConnectType type;
        private final boolean needReconnect;
        private final boolean needPair;

        public Connect(String mac, ConnectType type, boolean needReconnect, boolean needPair) {
            this.mac = mac;
            this.type = type;
            this.needReconnect = needReconnect;
            this.needPair = needPair;
        }

        public String getMac() {
            return mac;
        }

        public ConnectType getType() {
            return type;
        }

        public boolean isNeedReconnect() {
            return needReconnect;
        }

        public boolean isNeedPair() {
            return needPair;
        }
    }

    public static class DisConnect {
        private final ConnectType type;

        public DisConnect(ConnectType type) {
            this.type = type;
        }

        public ConnectType getType() {
            return type;
        }
    }

    public static class BackScanResult {
        private final BluetoothDevice device;

        public BackScanResult(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    public static class ScanFailed {
        private final int errorCode;

        public ScanFailed(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /** A frame for the reader: the link writes it. */
    public static class SendData {
        private final byte[] data;

        public SendData(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    /** Bytes the link read from the reader, as they came (not cut into frames). */
    public static class ReceivedData {
        private final byte[] data;

        public ReceivedData(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }
}
