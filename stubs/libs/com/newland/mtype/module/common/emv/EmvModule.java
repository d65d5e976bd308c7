package com.newland.mtype.module.common.emv;

import com.newland.depend.TransferListener;
import com.newland.mtype.Device;

/** Stand-in for the Newland ME3x SDK (not served): the reader's EMV module: keeps the AID and CA key parameters loaded and runs the kernel. */
public class EmvModule {
    private final Device device;

    public EmvModule(Device device) {
        this.device = device;
    }

    public boolean addAIDWithDataSource(byte[] data) {
        device.addEmvParam(data);
        return data.length > 0;
    }

    public boolean addCAPublicKeyWithDataSource(byte[] data) {
        device.addEmvParam(data);
        return data.length > 0;
    }

    public void setOnlinePinConfig(Object config) {
    }

    public EmvTransController getEmvTransController(TransferListener listener) {
        return new EmvTransController(device, listener);
    }
}
