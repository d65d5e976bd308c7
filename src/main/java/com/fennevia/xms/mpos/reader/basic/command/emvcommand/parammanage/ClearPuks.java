/*
 * Sends command FF81 with ucP1 4 and no added tags; processResponseData ignores the reply content
 * and only calls onClearPubKeysSucc when a listener is set.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class ClearPuks extends BaseCommandCell {
    // 清空所有公钥监听
    public BasicReaderListeners.ClearPubKeysListener clearPubKeysListener = null;

    public ClearPuks() {
        super("FF81");
        ucP1 = (byte)4;
        ucP2 = (byte)0;
    }

    @Override
    protected void processResponseData() {
        if (clearPubKeysListener != null) {
            clearPubKeysListener.onClearPubKeysSucc();
        }
    }
}
