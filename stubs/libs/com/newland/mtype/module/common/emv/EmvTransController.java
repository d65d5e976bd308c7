package com.newland.mtype.module.common.emv;

import com.newland.depend.TransferListener;
import com.newland.mtype.Device;

import java.math.BigDecimal;

/**
 * Stand-in for the Newland ME3x SDK (not served): the EMV kernel's run over a chip card. The stand-in card asks to go online at once
 * (onRequestOnline); the host's answer comes back through secondIssuance, which ends the run.
 */
public class EmvTransController {
    private final Device device;
    private final TransferListener listener;
    private EmvTransInfo info;
    private boolean cancelled;

    public EmvTransController(Device device, TransferListener listener) {
        this.device = device;
        this.listener = listener;
    }

    public void startEmv(BigDecimal amount, BigDecimal cashback, boolean forceOnline) {
        cancelled = false;
        info = new EmvTransInfo(device, amount);
        try {
            listener.onRequestOnline(this, info);
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }

    public void cancelEmv() {
        cancelled = true;
    }

    public EmvTransInfo secondIssuance(SecondIssuanceRequest request) {
        if (info == null) throw new IllegalStateException("no transaction online");
        boolean approved = !cancelled && "00".equals(request.getAuthorisationResponseCode());
        info.setExecuteRslt(cancelled ? 2 : approved ? 0 : 1);
        try {
            listener.onEmvFinished(approved, info);
        } catch (Exception e) {
            listener.onError(this, e);
        }
        return info;
    }
}
