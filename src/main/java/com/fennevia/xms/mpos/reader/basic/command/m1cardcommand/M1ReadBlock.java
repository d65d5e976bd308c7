/*
 * Builds the FF10 command with P1 2, sending the number of the block to read in DF37. It hands the
 * DF38 value of the reply to the listener as a hex string.
 */
package com.fennevia.xms.mpos.reader.basic.command.m1cardcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class M1ReadBlock extends BaseCommandCell {

    public M1ReadBlock(){
        super("FF10");
        ucP1=2;
        ucP2=0;
    }

    public BasicReaderListeners.ReadM1CardDataListener readM1CardDataListener = null;
    public int blockNo;

    @Override
    public byte[] toBytes() {
        // Block 9 is sent as "09"; a number above 255 takes three or more digits.
        map.put("DF37",String.format("%02X",blockNo));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> respDataMap = this.parseRespDataToMap();
        TlvEntryWrapper dataEntry = respDataMap.get("DF38");
        // Stays empty when the reply lacks DF38, so the listener gets "" rather than null.
        String sBlockData ="";
        if(dataEntry!=null)
        {
            sBlockData = StringUtil.byte2HexStr(dataEntry.getValue());
        }

        if(this.readM1CardDataListener!=null)
        {
            this.readM1CardDataListener.onReadM1CardDataSucc(sBlockData);
        }
    }
}
