/*
 * Builds the FF8A command with P1 9 from an EncryptPinData and passes the reply's FF07 value to a
 * listener as a hex string. Each of the three inputs is sent only when it is non-null, and
 * encryptPinData itself must be set before toBytes.
 */
package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class EncryptPin extends BaseCommandCell {

    public EncryptPin(){
        super("FF8A");
        ucP1=9;
        ucP2=0;
    }

    public EncryptPinData encryptPinData = null;
    public BasicReaderListeners.EncryptPinDataListener encryptPinDataListener = null;

    @Override
    public byte[] toBytes() {
        if(encryptPinData.getPinData()!=null)
        {
            // The PIN and the card number are Strings, so getBytes turns them into bytes with the
            // platform default charset before the hex conversion.
            map.put("FF07", StringUtil.byte2HexStr(encryptPinData.getPinData().getBytes()));
        }
        if(encryptPinData.getPinKeyIndex()!=null)
        {
            map.put("FF42",String.format("%02x",encryptPinData.getPinKeyIndex()));
        }
        if(encryptPinData.getCardNO()!=null)
        {
            map.put("FF03",StringUtil.byte2HexStr(encryptPinData.getCardNO().getBytes()));
        }
        return super.toBytes();
    }


    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> outTlvs = parseRespDataToMap();
        TlvEntryWrapper pinPract = outTlvs.get("FF07");
        // Left null when the reply has no FF07, which is the same tag the request uses for the
        // PIN.
        String encryptData = null;
        if(pinPract!=null)
        {
            encryptData = StringUtil.byte2HexStr(pinPract.getValue());
        }
        if(this.encryptPinDataListener!=null)
        {
            this.encryptPinDataListener.onEncryptPinSucc(encryptData);
        }
    }
}
