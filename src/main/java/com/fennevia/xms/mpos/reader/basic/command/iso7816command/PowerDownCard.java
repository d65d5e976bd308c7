/*
 * Powers down the card in cardSlot and tells an optional listener when the reader replies. It
 * shares command FF02 with PowerUpCard and differs only in P1 (0 here, 1 there).
 */
package com.fennevia.xms.mpos.reader.basic.command.iso7816command;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class PowerDownCard extends BaseCommandCell {

    public PowerDownCard() {
        super("FF02");
        ucP1 = 0x00;
    }

    public byte cardSlot;
    public BasicReaderListeners.PowerDownICCardListener powerDownICCardListener = null;

    @Override
    public byte[] toBytes() {
        // cardSlot is copied into P2 only here, so set it before calling toBytes.
        ucP2 = cardSlot;
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(powerDownICCardListener != null){
            powerDownICCardListener.onPowerDownICCardSucc();
        }
    }
}
