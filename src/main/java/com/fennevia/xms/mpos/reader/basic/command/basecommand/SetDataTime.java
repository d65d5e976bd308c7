/*
 * Sends dateTime to the terminal as raw data under command FF00 with P1 0x03 and P2 0x01.
 * SetTerminalParam uses the same FF00 with different parameters.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class SetDataTime extends BaseCommandCell {
    public BasicReaderListeners.SetDateTimeListener onSetDateTimeListener = null;
    public String dateTime = null;
    public SetDataTime() {
        super("FF00");
        ucP1 = 0x03;
        ucP2 = 0x01;
    }

    @Override
    public byte[] toBytes() {
        // dateTime must be set before this runs; its bytes use the platform default charset.
        map.put("RAW_SEND_DATA", StringUtil.byte2HexStr(dateTime.getBytes()));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if (null != onSetDateTimeListener) {
            onSetDateTimeListener.onSetDateTimeSucc();
        }
    }
}
