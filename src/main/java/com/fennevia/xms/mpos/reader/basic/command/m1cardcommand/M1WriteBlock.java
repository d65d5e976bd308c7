/*
 * Builds the FF10 command with P1 3, placing the block number in DF37 and the block contents in
 * DF38. The reply only fires the success callback.
 */
package com.fennevia.xms.mpos.reader.basic.command.m1cardcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class M1WriteBlock extends BaseCommandCell {

    public M1WriteBlock(){
        super("FF10");
        ucP1=3;
        ucP2=0;
    }

    public BasicReaderListeners.WriteM1CardDataListener writeM1CardDataListener = null;
    public int blockNo;
    /**
     * Must be set before toBytes. It is converted with StringUtil.byte2HexStr, the same helper
     * M1ReadBlock uses to turn DF38 back into text.
     */
    public byte[] blockData;

    @Override
    public byte[] toBytes() {
        map.put("DF37",String.format("%02X",blockNo));
        map.put("DF38",StringUtil.byte2HexStr(blockData));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(this.writeM1CardDataListener!=null)
        {
            this.writeM1CardDataListener.onWriteM1CardDataSucc();
        }
    }
}
