/*
 * Builds the FF8A command with P1 2 from the fields of an MPocCalculateMacDataIn and returns the
 * reply's FF0E value to a listener as raw bytes. toBytes always adds FF1C set to 01. It then adds
 * a field only for each input that is non-null, so unset inputs are left out of the request
 * entirely. mPocCalculateMacDataIn must be assigned before toBytes.
 */
package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class CalculateMac extends BaseCommandCell {

    public CalculateMac(){
        super("FF8A");
        ucP1=2;
        ucP2=0;
    }

    public BasicReaderListeners.CalcMacListener calMacListener;
    public MPocCalculateMacDataIn mPocCalculateMacDataIn = null;

    @Override
    public byte[] toBytes() {
        map.put("FF1C","01");
        if(mPocCalculateMacDataIn.getFormatMacBlock()!=null)
        {
            map.put("FF19", StringUtil.byte2HexStr(mPocCalculateMacDataIn.getFormatMacBlock()));
        }
        if(mPocCalculateMacDataIn.getMacDataIn()!=null)
        {
            map.put("FF10", StringUtil.byte2HexStr(mPocCalculateMacDataIn.getMacDataIn()));
        }
        if(mPocCalculateMacDataIn.getRandom()!=null)
        {
            map.put("FF40", StringUtil.byte2HexStr(mPocCalculateMacDataIn.getRandom()));
        }
        if(mPocCalculateMacDataIn.getMacKeyIndex()!=null)
        {
            // A Byte is formatted as unsigned, so index 3 gives "03" and (byte)-1 gives "ff".
            map.put("FF43",String.format("%02x",mPocCalculateMacDataIn.getMacKeyIndex()));
        }

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> outTlvs = parseRespDataToMap();
        TlvEntryWrapper macDataTlv = outTlvs.get("FF0E");
        // This is null, not empty, when FF0E is missing, so the listener must check for null.
        byte[] calMacData = null;
        if(macDataTlv!=null)
        {
            calMacData = macDataTlv.getValue();
        }

        if(this.calMacListener!=null)
        {
            this.calMacListener.onCalcMacSucc(calMacData);
        }
    }
}
