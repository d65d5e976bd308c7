/*
 * Posts terminal requests on EventBus: an information query, a reset, and setting the clock. Only
 * the information query gets an answer here, which arrives as a TerminalInfoEntity event on the
 * main thread and goes to the listener of the latest query.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.api.terminal.DateTimeEntity;
import com.dorvovan.oaf.api.terminal.OnGetTerminalInfoListener;
import com.dorvovan.oaf.api.terminal.Terminal;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class TerminalImpl implements Terminal {

    private OnGetTerminalInfoListener listener;

    public TerminalImpl() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void getTerminalInfo(OnGetTerminalInfoListener listener) {
        // A second query made before the answer arrives replaces the listener.
        this.listener = listener;
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_GET_TERMINAL_INFO, new byte[0]));
    }

    @Override
    public void resetTerminal() {
        // The reset takes no listener, so no answer to it is passed on from here.
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_DEVICE_RESET_MPOS, new byte[0]));
    }

    /** Sent as 7 BCD bytes, yyyyMMddHHmmss. */
    @Override
    public void setTerminalTime(DateTimeEntity dateTime) {
        // Each pair of digits becomes one byte, so 14 digits give 7 bytes. A separator such as "-"
        // makes the parse throw NumberFormatException.
        byte[] data = ByteUtils.hexString2ByteArray(dateTime.getDate() + dateTime.getTime());
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_SET_DEVICE_TIME, data));
    }

    public void onEventMainThread(TerminalInfoEntity entity) {
        if (listener != null) {
            listener.onGetTerminalInfo(entity);
        }
    }
}
