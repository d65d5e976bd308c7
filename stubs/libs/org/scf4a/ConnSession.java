// Stand-in for scf4a's ConnSession: the connection session; follows BTConnected / Disconnected on EventBus and keeps
// what the driver learns about the connected reader.
package org.scf4a;

import de.greenrobot.event.EventBus;

public class ConnSession {

    private static ConnSession instance;

    private volatile boolean connected;
    private Event.ConnectMachine connectMachine = Event.ConnectMachine.OTHER;
    private String machineCode;
    private int bluetoothType;
    private int pbocType;
    private int firmwareDownType;
    private int firmwareDownSize;

    private ConnSession() {
        EventBus.getDefault().register(this);
    }

    public static synchronized ConnSession getInstance() {
        if (instance == null) {
            instance = new ConnSession();
        }
        return instance;
    }

    public void onEvent(Event.BTConnected event) {
        connected = true;
    }

    public void onEvent(Event.Disconnected event) {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }


    public synchronized void uninit() {
        connected = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        instance = null;
    }

    public void setConnectMachine(Event.ConnectMachine connectMachine) {
        this.connectMachine = connectMachine;
    }

    public Event.ConnectMachine getConnectMachine() {
        return connectMachine;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setBluetoothType(int bluetoothType) {
        this.bluetoothType = bluetoothType;
    }

    public void setPbocType(int pbocType) {
        this.pbocType = pbocType;
    }

    public void setFirmwareDownType(int firmwareDownType) {
        this.firmwareDownType = firmwareDownType;
    }

    public void setFirmwareDownSize(int firmwareDownSize) {
        this.firmwareDownSize = firmwareDownSize;
    }
}
