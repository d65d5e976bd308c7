/*
 * Drives a POS payment and the rest of the device workflow through the UenPosManager singleton,
 * taking the terminal from the AccountInfo cache rather than from the caller. startPosPayment logs
 * the stored terminal, clears its prefix for one device model, and turns an optional PosOrder into
 * a TradeInfo. It then resets the session and starts a new payment. The remaining methods forward
 * keys, trade amount, PIN, events and config straight to the manager. Because all state lives in
 * the singleton and the cache, calls from any instance affect the same device session.
 */
package com.talnevel.dzgplus.data.api;

import android.content.Context;

import com.talnevel.dzgplus.data.cache.AccountInfo;
import com.talnevel.dzgplus.data.response.PosOrder;
import com.talnevel.pos.UenPosManager;
import com.talnevel.pos.callback.PosCommunicationCallback;
import com.talnevel.pos.model.DeviceModel;
import com.talnevel.pos.model.TerminalInfo;
import com.talnevel.pos.model.TradeInfo;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class PosTransactionImpl implements PosDeviceListener {



    @Override
    public  boolean startPosPayment(Context context, PosOrder posOrder, PosCommunicationCallback listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        String deviceModelName = null;
        TradeInfo tradeInfo = null;
        boolean result = false;
        // Without a stored terminal the method returns false and sends nothing to the device or
        // the listener.
        if (AccountInfo.INSTANCE.getTerminalInfo() != null) {

            // The log gets three values: the model's name, the model itself and the display name.
            // Each is read afresh from AccountInfo and is null when the terminal or the model is
            // missing.
            Object[] logArgs = new Object[3];
            TerminalInfo currentTerminal = AccountInfo.INSTANCE.getTerminalInfo();
            DeviceModel deviceModel = currentTerminal != null ? currentTerminal.getDeviceModel() : null;
            logArgs[0] = deviceModel != null ? deviceModel.name() : null;
            currentTerminal = AccountInfo.INSTANCE.getTerminalInfo();
            logArgs[1] = currentTerminal != null ? currentTerminal.getDeviceModel() : null;
            currentTerminal = AccountInfo.INSTANCE.getTerminalInfo();
            logArgs[2] = currentTerminal != null ? currentTerminal.getDisplayName() : null;
            com.socks.library.KLog.d("PosCommunicationModelv2", logArgs);

            // The model name is re-read with null checks, so deviceModelName stays null if the
            // terminal or its model is absent, and the comparison below then simply fails.
            currentTerminal = AccountInfo.INSTANCE.getTerminalInfo();
            if (currentTerminal != null) {
                DeviceModel currentModel = currentTerminal.getDeviceModel();
                if (currentModel != null) {
                    deviceModelName = currentModel.name();
                }
            }

            // M60_A terminals use an empty prefix
            if (Intrinsics.areEqual(deviceModelName, "M60_A")) {
                // The prefix is set on the object AccountInfo returns, and the same lookup
                // supplies newPayment below, so the cleared prefix is used by this payment.
                currentTerminal = AccountInfo.INSTANCE.getTerminalInfo();
                if (currentTerminal != null) {
                    currentTerminal.setPrefix("");
                }
            }

            // With no order the trade info stays null. Otherwise it carries the trade type's tran
            // code, the trade amount and the trade number, in that order.
            TradeInfo tradeInfo2 = tradeInfo;
            if (posOrder != null) {
                // getTradeType() is dereferenced without a check, so any order passed in must
                // carry a trade type.
                tradeInfo2 = new TradeInfo(posOrder.getTradeType().getTranCode(), posOrder.getTradeAmount(), posOrder.getTradeNo());
            }

            // The old session is reset first so that newPayment starts from a fresh session, as in
            // PosDeviceImpl.initPosDevice.
            UenPosManager.getInstance().resetSession();

            result = UenPosManager.getInstance().newPayment(AccountInfo.INSTANCE.getTerminalInfo()).
                            setTradeInfo(tradeInfo2).setListener(listener).start(context);
        }

        // True only when a stored terminal existed and start(context) reported success.
        return result;
    }


    /**开启设备服务。**/
    @Override
    public void startDeviceService(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        UenPosManager uenPosManager = UenPosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(uenPosManager, "UenPosManager.getInstance()");
        // Auto-connect is enabled before the service starts, so the service sees it from the
        // beginning.
        uenPosManager.setAutoConnect(true);

        UenPosManager.getInstance().startService(context);
    }

    /**断开当前已连接设备。**/
    @Override
    public void disconnect() {
        UenPosManager.getInstance().disconnect();
    }

    /**
     * 与指定终端机进行绑定。
     *
     * @param terminalSn：指定绑定设备的硬件终端号
     * @param context：上下文环境
     */
    @Override
    public void bindDevice(Context context, String terminalSn) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(terminalSn, "terminalSn");
        UenPosManager.getInstance().bindDevice(context, terminalSn);
    }

    /**
     * 指定连接一个Pos设备。
     * @param address：Pos设备地址
     **/
    @Override
    public void setDeviceId(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        UenPosManager.getInstance().connectDevice(address);
    }

    /**重置设备。**/
    @Override
    public void reset() {
        UenPosManager.getInstance().reset();
    }

    /**更新工作密钥。**/
    @Override
    public void saveDeviceInfo(String desKey, String pinKey, String macKey) {

        Intrinsics.checkParameterIsNotNull(desKey, "desKey");
        Intrinsics.checkParameterIsNotNull(pinKey, "pinKey");
        Intrinsics.checkParameterIsNotNull(macKey, "macKey");
        // All three keys must be non-null and are passed to the manager in the order des, pin,
        // mac.
        UenPosManager.getInstance().updateWorkingKey(desKey, pinKey, macKey);
    }

    /**设置交易金额。**/
    @Override
    public void setDeviceToken(String tradeAmount) {
        Intrinsics.checkParameterIsNotNull(tradeAmount, "tradeAmount");
        // The value given here is forwarded unchanged to setTradeAmount.
        UenPosManager.getInstance().setTradeAmount(tradeAmount);
    }

    /**更新Pos设备参数。**/
    @Override
    public void updateConfig(Map<String, ? extends Object> config) {
        // The config map is cast to a raw Map for the manager and is not null-checked here.
        UenPosManager.getInstance().updateConfig((Map) config);
    }

    /**结束当前交易。**/
    @Override
    public void finishTransaction() {
        UenPosManager uenPosManager = UenPosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(uenPosManager, "UenPosManager.getInstance()");
        uenPosManager.finishTransaction();
    }

    @Override
    public void setEnabled(boolean enable) {
        UenPosManager uenPosManager = UenPosManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(uenPosManager, "UenPosManager.getInstance()");
        uenPosManager.setEnabled(enable);
    }

    /**提交密码。**/
    @Override
    public void reportEvent(String pin, Map<String, String> result) {
        Intrinsics.checkParameterIsNotNull(pin, "pin");
        // Only the PIN is checked. The result map is forwarded alongside it as received.
        UenPosManager.getInstance().sendPin(pin, result);
    }

    /**处理交易流程中的事件。**/
    @Override
    public void onEvent(int eventType, Map<String, String> event) {
        // The event type and map reach the manager unchanged, with no checks here.
        UenPosManager.getInstance().onEvent(eventType, event);
    }

    /**取消当前交易。**/
    @Override
    public void stopPolling() {
        UenPosManager.getInstance().cancleTrans();
    }

    /**启动扫描，用于发现Pos设备。**/
    @Override
    public void startScan() {
        UenPosManager.getInstance().stopScan();
        // The scan is stopped and the connected device is dropped before a new scan starts, and
        // the session is reset last. A scan therefore leaves no earlier device connection or
        // session behind.
        UenPosManager.getInstance().disconnect();
        UenPosManager.getInstance().startScan();
        UenPosManager.getInstance().resetSession();
    }
}
