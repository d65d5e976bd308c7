package com.teltalor.het.comm.api;

/**
 * A device found by a search or bonded to the phone: its name, its identifier (the Bluetooth
 * address, null for the audio jack) and the channel it is reached on.
 */
public class DeviceInfo {

    private String name;
    private String identifier;
    private CommunicationManagerBase.DeviceCommunicationChannel devChannel;
    private boolean btPairedStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }

    public boolean getBtPairedStatus() {
        return btPairedStatus;
    }

    public void setBtPairedStatus(boolean btPairedStatus) {
        this.btPairedStatus = btPairedStatus;
    }
}
