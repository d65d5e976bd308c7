/*
 * Sends a raw APDU to the card in cardSlot through command FF03 and passes the card's reply bytes,
 * taken unchanged from tag FF4D, to an optional listener.
 */
package com.fennevia.xms.mpos.reader.basic.command.iso7816command;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class SendApdu2Card extends BaseCommandCell {
    public SendApdu2Card() {
        super("FF03");
        ucP1 = 1;
    }

    public byte[] apdu;
    public BasicReaderListeners.SendAPDUListener sendAPDUListener = null;
    public byte cardSlot;
    @Override
    public byte[] toBytes() {
        ucP2 = cardSlot;
        // A null or empty apdu adds no FF4C tag, so the command is sent without that tag.
        if (apdu != null && apdu.length > 0) {
            map.put("FF4C", StringUtil.byte2HexStr(apdu));
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> respMap = parseRespDataToMap();
        TlvEntryWrapper wrapper = respMap.get("FF4D");

        byte[] respData = null;

        // A missing FF4D tag gives the listener null rather than raising an error.
        if (wrapper != null) {
            respData = wrapper.getValue();
        }
        if (sendAPDUListener != null) {
            sendAPDUListener.onSendAPDUSucc(respData);
        }
    }
}
