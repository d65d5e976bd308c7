/*
 * Sends command FF81 with ucP1 1 and no added tags, then calls onClearAidsSucc on
 * clearAidsListener when processResponseData runs, without reading the reply data.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class ClearAids extends BaseCommandCell {
    // 清空AID监听
    public BasicReaderListeners.ClearAidsListener clearAidsListener = null;

    public ClearAids() {
        super("FF81");
        ucP1 = (byte)1;
        ucP2 = (byte)0;
    }

    @Override
    protected void processResponseData() {
        if(clearAidsListener != null) {
            clearAidsListener.onClearAidsSucc();
        }
    }
}
