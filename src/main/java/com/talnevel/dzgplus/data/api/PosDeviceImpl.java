/*
 * Thin adapter that forwards POS device operations to the UenPosManager singleton, so every call
 * here acts on one shared device manager rather than on per-instance state. It covers readiness
 * and connection checks, starting the service with auto-connect, binding, connecting, scanning,
 * resetting and cancelling. It can also start a payment session from a TerminalInfo the caller
 * supplies.
 */
package com.talnevel.dzgplus.data.api;

import android.content.Context;

import com.talnevel.pos.UenPosManager;
import com.talnevel.pos.callback.PosCommunicationCallback;
import com.talnevel.pos.model.TerminalInfo;
import com.talnevel.pos.model.TradeInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * Calling Pos device listeneres
 */
public final class PosDeviceImpl implements PosDevice {


    //check whether the device is ready
    @Override
    public final boolean isReady() {
        UenPosManager uenPosManager = UenPosManager.getInstance();
        // Throws if the singleton accessor returns null, before the readiness query is made.
        Intrinsics.checkExpressionValueIsNotNull(uenPosManager, "UenPosManager.getInstance()");
        return uenPosManager.isReady();
    }


    //whether the payment session started successfully
    @Override
    public final boolean initPosDevice(Context context, TerminalInfo terminalInfo, PosCommunicationCallback listener) {

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // No trade info is built here, so the payment session starts with a null TradeInfo.
        // PosTransactionImpl.startPosPayment is the path that fills it from an order.
        TradeInfo tradeInfo = null;
        boolean result = false;
        // A null terminalInfo skips the session entirely and returns false, without touching the
        // listener.
        if (terminalInfo != null) {
            // The previous session is reset before newPayment, so the new payment starts from a
            // reset session.
            UenPosManager.getInstance().resetSession();
            result = UenPosManager.getInstance().newPayment(terminalInfo).setTradeInfo(tradeInfo).setListener(listener).start(context);
        }
        return result;
    }


    //start device service
    @Override
    public final void startDevice(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        UenPosManager uenPosManager = UenPosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(uenPosManager, "UenPosManager.getInstance()");
        // Auto-connect is switched on before startService, so the setting is already in place when
        // the service starts.
        uenPosManager.setAutoConnect(true);

        UenPosManager.getInstance().startService(context);
    }


    //disconnect device
    @Override
    public final void disconnect() {
        UenPosManager.getInstance().disconnect();

    }


    //bind device with terminal sn number
    @Override
    public final void bindDevice(Context context, String terminalSn) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(terminalSn, "terminalSn");
        UenPosManager.getInstance().bindDevice(context, terminalSn);
    }

    //connect the device at the given address
    @Override
    public final void setDeviceId(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        UenPosManager.getInstance().connectDevice(address);
    }


    //reset device
    public final void reset() {
        UenPosManager.getInstance().reset();
    }

    //start scaning
    @Override
    public final void startScan() {
        // Scanning is stopped before being started again, and the session is reset afterwards.
        // Unlike PosTransactionImpl.startScan, the current connection is not dropped first.
        UenPosManager.getInstance().stopScan();
        UenPosManager.getInstance().startScan();
        UenPosManager.getInstance().resetSession();
    }

    //cancel the current trade, as PosTransactionImpl.stopPolling does
    @Override
    public final void stopPolling() {
        UenPosManager.getInstance().cancleTrans();
    }

    @Override
    public final boolean isConnected() {
        UenPosManager uenPosManager = UenPosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(uenPosManager, "UenPosManager.getInstance()");
        return uenPosManager.isConnected();
    }
}
