/*
 * Powers up the card in cardSlot with command FF02 and P1 1, then reports the FF4F value from the
 * reply, hex-encoded, to an optional listener.
 */
package com.fennevia.xms.mpos.reader.basic.command.iso7816command;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class PowerUpCard extends BaseCommandCell {

    public PowerUpCard() {
        super("FF02");
        ucP1 = 1;
    }

    public byte cardSlot;
    public BasicReaderListeners.PowerUpICCardListener powerUpICCardListener = null;
    @Override
    public byte[] toBytes() {
        // The slot is read at serialization time, so set cardSlot before calling toBytes.
        ucP2 = cardSlot;
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> respMap = parseRespDataToMap();
        TlvEntryWrapper resultWrapper = respMap.get("FF4F");
        byte[] value = null;
        if (resultWrapper != null) {
            value = resultWrapper.getValue();
        }
        // If the reply lacks FF4F, the listener still gets a success call, with null instead of a
        // hex string.
        String atr = resultWrapper != null ?StringUtil.byte2HexStr(value):null;
        if (powerUpICCardListener != null) {
            powerUpICCardListener.onPowerUpICCardSucc(atr);
        }
    }
}
