package com.teltalor.het.api;

/**
 * How the link to a reader is set up on this phone: the RFCOMM socket method (1 insecure
 * service record, 2 insecure channel 6, 3 service record), the sleep before connect (ms) and
 * whether to bond first. Parameter numbers 1-12 name the combinations in the order
 * BluetoothManager.setTestBluetoothParameter gives them; 0 is the default (all unset, -1).
 */
public class BluetoothCommParam {

    /** {needPair, rfCommMethod, sleepTime} of parameter numbers 1 to 12. */
    private static final short[][] PARAMS = {
            {0, 3, 3000}, {0, 3, 1000}, {1, 3, 3000}, {1, 3, 1000},
            {0, 1, 3000}, {0, 1, 1000}, {1, 1, 3000}, {1, 1, 1000},
            {0, 2, 3000}, {0, 2, 1000}, {1, 2, 3000}, {1, 2, 1000},
    };

    public short bluetoothParamNumber;
    private short rfCommMethod = -1;
    private short sleepTime = -1;
    private short needPair = -1;

    public BluetoothCommParam(short paramNumber) {
        bluetoothParamNumber = paramNumber;
        if (paramNumber >= 1 && paramNumber <= PARAMS.length) {
            needPair = PARAMS[paramNumber - 1][0];
            rfCommMethod = PARAMS[paramNumber - 1][1];
            sleepTime = PARAMS[paramNumber - 1][2];
        }
    }

    public BluetoothCommParam(short rfCommMethod, short sleepTime, short needPair) {
        this.rfCommMethod = rfCommMethod;
        this.sleepTime = sleepTime;
        this.needPair = needPair;
        for (int i = 0; i < PARAMS.length; i++) {
            if (PARAMS[i][0] == needPair && PARAMS[i][1] == rfCommMethod && PARAMS[i][2] == sleepTime) {
                bluetoothParamNumber = (short) (i + 1);
            }
        }
    }

    public short getBluetoothParamNumber() {
        return bluetoothParamNumber;
    }

    public short XCP_getRfCommMethod() {
        return rfCommMethod;
    }

    public short XCP_getSleepTime() {
        return sleepTime;
    }

    public short XCP_getNeedPair() {
        return needPair;
    }

    @Override
    public String toString() {
        return "rfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime + ",needPair=" + needPair;
    }
}
