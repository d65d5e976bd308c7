/*
 * Builds the FF10 command with P1 7 and no data fields, and on a reply calls the success callback
 * if one is set.
 */
package com.fennevia.xms.mpos.reader.basic.command.m1cardcommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class M1PowerDown extends BaseCommandCell {

    public M1PowerDown(){
        super("FF10");
        ucP1=7;
        ucP2=0;
    }

    /**
     * May stay null; the reply is then handled with no callback.
     */
    public BasicReaderListeners.PowerOffW1CardListener powerOffW1CardListener = null;

    @Override
    protected void processResponseData() {
        if(this.powerOffW1CardListener!=null)
        {
            this.powerOffW1CardListener.onPowerOffW1CardSucc();
        }
    }
}
