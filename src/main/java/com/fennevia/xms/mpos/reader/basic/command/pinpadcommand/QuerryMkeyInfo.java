package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

/**
 * Asks whether the pin pad holds a master key (FF8A, P1 6). The reply's first byte is 00 when it
 * does; otherwise that byte is passed on as the fail reason.
 */
public class QuerryMkeyInfo extends BaseCommandCell {

    public BasicReaderListeners.QuerryKeyInfoListener querryKeyInfoListener = null;

    public QuerryMkeyInfo() {
        super("FF8A");
        ucP1 = 6;
        ucP2 = 0;
    }

    @Override
    protected void processResponseData() {
        if (querryKeyInfoListener == null) {
            return;
        }
        if (respRawData != null && respRawData.length > 0 && respRawData[0] != 0x00) {
            querryKeyInfoListener.onQuerryKeyInfoSucc(BasicReaderListeners.QuerryMasterKeyResult.NO_MASTERKEY, respRawData[0]);
        } else {
            querryKeyInfoListener.onQuerryKeyInfoSucc(BasicReaderListeners.QuerryMasterKeyResult.HAS_MATERKEY, null);
        }
    }
}
