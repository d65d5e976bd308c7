package com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class AddPuk extends BaseCommandCell {
    // 公钥参数（TLV）
    public byte[] puk = null;
    // 添加公钥监听
    public BasicReaderListeners.AddPubKeyListener addPubKeyListener = null;

    /**
     * FF81 with P1 5, after ClearPuks (4). The key's TLVs are sent as they are, as the whole data
     * field.
     */
    public AddPuk() {
        super("FF81");
        ucP1 = (byte)5;
        ucP2 = (byte)0;
    }

    @Override
    public byte[] toBytes() {
        map.put(TAG_RAW_SEND_DATA, StringUtil.byte2HexStr(puk));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(addPubKeyListener != null) {
            addPubKeyListener.onAddPubKeySucc();
        }
    }
}
