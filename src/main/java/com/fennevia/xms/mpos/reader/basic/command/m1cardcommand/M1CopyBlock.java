/*
 * Builds the FF10 command with P1 6, sending a source block number in DF37 and a target block
 * number in DF39. The reply only fires the success callback.
 */
package com.fennevia.xms.mpos.reader.basic.command.m1cardcommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class M1CopyBlock extends BaseCommandCell {

    public M1CopyBlock(){
        super("FF10");
        ucP1=6;
        ucP2=0;
    }

    public int fromBlockNo;
    public int toBlockNO;
    public BasicReaderListeners.CopyDataFromM1CardListener copyDataFromM1CardListener = null;

    @Override
    public byte[] toBytes() {
        // Both numbers use at least two uppercase hex digits, so block 12 becomes "0C" and 256
        // becomes "100".
        map.put("DF37",String.format("%02X",fromBlockNo));
        map.put("DF39",String.format("%02X",toBlockNO));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(this.copyDataFromM1CardListener!=null)
        {
            this.copyDataFromM1CardListener.onCopyDataFromM1CardSucc();
        }
    }
}
