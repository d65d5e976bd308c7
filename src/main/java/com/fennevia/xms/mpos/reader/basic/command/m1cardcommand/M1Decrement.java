/*
 * Builds the FF10 command with P1 5, carrying a block number and an amount. The reply only fires
 * the success callback.
 */
package com.fennevia.xms.mpos.reader.basic.command.m1cardcommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class M1Decrement extends BaseCommandCell {

    public M1Decrement(){
        super("FF10");
        ucP1=5;
        ucP2=0;
    }

    public BasicReaderListeners.SubDataFromM1CardListener subDataM1CardListener = null;
    public int blockNo;
    public int data;

    @Override
    public byte[] toBytes() {
        map.put("DF37",String.format("%02X",blockNo));
        // The amount is padded to eight uppercase hex digits, so 100 gives "00000064"; a negative
        // value is written as its two's complement, so -1 gives "FFFFFFFF".
        map.put("DF39",String.format("%08X",data));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(this.subDataM1CardListener!=null)
        {
            this.subDataM1CardListener.onSubDataFromM1CardSucc();
        }
    }
}
