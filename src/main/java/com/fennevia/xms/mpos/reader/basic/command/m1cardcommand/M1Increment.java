/*
 * Builds the FF10 command with P1 4, with the same block and amount fields as M1Decrement. The
 * reply only fires the success callback.
 */
package com.fennevia.xms.mpos.reader.basic.command.m1cardcommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class M1Increment extends BaseCommandCell {

    public M1Increment(){
        super("FF10");
        ucP1=4;
        ucP2=0;
    }

    public BasicReaderListeners.AddDataToM1CardListener addDataM1CardListener = null;
    public int blockNo;
    public int data;

    @Override
    public byte[] toBytes() {
        // Block 4 gives "04" and the amount 1000 gives "000003E8"; because the amount is formatted
        // from an int, it never takes more than eight digits.
        map.put("DF37",String.format("%02X",blockNo));
        map.put("DF39",String.format("%08X",data));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(this.addDataM1CardListener!=null)
        {
            this.addDataM1CardListener.onAddDataToM1CardSucc();
        }
    }
}
