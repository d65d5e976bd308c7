/*
 * Builds the FF8A command with P1 3 from an MPosInputPinDataIn and hands the reply's FF07 value to
 * a listener as raw bytes. toBytes always adds FF1C set to 01, then adds each input only when it
 * is set: objects when they are non-null, and the two PIN lengths when they are non-zero.
 * mPosInputPinDataIn must be assigned before toBytes.
 */
package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class InputPin extends BaseCommandCell {

    public InputPin(){
        super("FF8A");
        ucP1=3;
        ucP2=0;
    }

    public MPosInputPinDataIn mPosInputPinDataIn = null;
    public BasicReaderListeners.InputPinListener inputPinListener = null;

    @Override
    public byte[] toBytes() {
        map.put("FF1C","01");
        if(mPosInputPinDataIn.getFormatPANBlock()!=null)
        {
            map.put("FF18",StringUtil.byte2HexStr(mPosInputPinDataIn.getFormatPANBlock()));
        }
        if(mPosInputPinDataIn.getAmount()!=null)
        {
            map.put("FF04",StringUtil.byte2HexStr(mPosInputPinDataIn.getAmount()));
        }
        if(mPosInputPinDataIn.getRandom()!=null)
        {
            map.put("FF40", StringUtil.byte2HexStr(mPosInputPinDataIn.getRandom()));
        }
        if(mPosInputPinDataIn.getPinKeyIndex()!=null)
        {
            map.put("FF42",String.format("%02x",mPosInputPinDataIn.getPinKeyIndex()));
        }
        if(mPosInputPinDataIn.getTimeout()!=null)
        {
            // Written as lowercase hex with at least two digits, so a timeout of 60 is sent as
            // "3c".
            map.put("FF05",String.format("%02x",mPosInputPinDataIn.getTimeout()));
        }
        if(mPosInputPinDataIn.getPan()!=null)
        {
            map.put("FF03",StringUtil.byte2HexStr(mPosInputPinDataIn.getPan()));
        }
        // A length of 0 means unset, so zero can never be sent as a minimum; a minimum of 4 is
        // sent as "04".
        if(mPosInputPinDataIn.getMinPinLen()!=0)
        {
            map.put("FF77",String.format("%02x",mPosInputPinDataIn.getMinPinLen()));
        }
        if(mPosInputPinDataIn.getMaxPinLen()!=0)
        {
            map.put("FF78",String.format("%02x",mPosInputPinDataIn.getMaxPinLen()));
            // The maximum length goes out twice, under FF78 and FF7E, with the same value, so 12
            // gives "0c" in both.
            map.put("FF7E",String.format("%02x",mPosInputPinDataIn.getMaxPinLen()));
        }

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> outTlvs = parseRespDataToMap();
        TlvEntryWrapper pinPract = outTlvs.get("FF07");
        // Null when FF07 is missing from the reply.
        byte[] pinPracticeData = null;
        if(pinPract!=null)
        {
            pinPracticeData = pinPract.getValue();
        }
        if(this.inputPinListener!=null)
        {
            this.inputPinListener.onInputPinSucc(pinPracticeData);
        }
    }
}
