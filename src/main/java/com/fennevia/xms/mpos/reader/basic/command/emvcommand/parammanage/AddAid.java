package com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class AddAid extends BaseCommandCell {
    // AID参数（TLV）
    public byte[] aid = null;
    // 添加AID监听
    public BasicReaderListeners.AddAidListener addAidListener = null;

    /**
     * FF81 with P1 2, between ClearAids (1) and the public-key commands. The AID's parameter TLVs
     * are sent as they are, as the whole data field.
     */
    public AddAid() {
        super("FF81");
        ucP1 = (byte)2;
        ucP2 = (byte)0;
    }

    @Override
    public byte[] toBytes() {
        map.put(TAG_RAW_SEND_DATA, StringUtil.byte2HexStr(aid));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(addAidListener != null) {
            addAidListener.onAddAidSucc();
        }
    }
}
