package com.newland.mtype.module.common.emv;

import com.newland.mtype.Device;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** Stand-in for the Newland ME3x SDK (not served): the contactless (quick pass) read of StandInCard's card. */
public class QPBOCModule {
    private final Device device;

    public QPBOCModule(Device device) {
        this.device = device;
    }

    public EmvTransInfo startQPBOC(int transType, int mode, BigDecimal amount, int timeout, TimeUnit unit, boolean forceOnline) {
        return new EmvTransInfo(device, amount);
    }
}
