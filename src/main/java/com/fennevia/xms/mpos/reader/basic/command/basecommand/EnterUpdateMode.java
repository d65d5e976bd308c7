/*
 * Asks the reader to enter firmware update mode by sending one fixed byte sequence; the reply only
 * triggers the listener's success callback.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

/**
 * 进入固件升级模式
 */
public class EnterUpdateMode extends BaseCommandCell {

    public BasicReaderListeners.EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener= null;
   
    public EnterUpdateMode()
    {
        // The "FFFF" CLA/INS and the map go unused, because toBytes below returns a fixed frame
        // instead of the base framing.
        super("FFFF");
       
    }

    @Override
    public byte[] toBytes()
    {
        return  StringUtil.hexStr2Bytes("f600075344dd5aa500ffca03");
    }

    @Override
    protected void processResponseData() {
        if(enterFirmwareUpdateModeListener!=null)
        {
            enterFirmwareUpdateModeListener.onEnterFirmwareUpdateModeSucc();
        }
    }
}
