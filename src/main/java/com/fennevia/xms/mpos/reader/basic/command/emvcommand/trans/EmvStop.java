/*
 * Sends step 0x15 of command FF81 with no TLV data; any reply calls emvStopListener.onEMVStopSucc,
 * if one is set, without parsing the reply.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class EmvStop extends BaseCommandCell {
    public BasicReaderListeners.EMVStopListener emvStopListener = null;

    public EmvStop(){
        super("FF81");
        ucP1 = 0x15;
        ucP2 = 0x00;
    }

    @Override
    protected void processResponseData() {
        if (emvStopListener != null){
            emvStopListener.onEMVStopSucc();
        }
    }
}
