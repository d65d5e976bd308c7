/*
 * Sends aidVersion as hex under tag FF69 with command FF81 and ucP1 10, then calls
 * onSetAidVersionSucc when the reply is processed, without reading its content.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class SetAidVersion extends BaseCommandCell {
    // AID版本号
    public byte[] aidVersion = null;
    // 设置AID版本号监听
    public BasicReaderListeners.SetAidVersionListener setAidVersionListener = null;

    public SetAidVersion() {
        super("FF81");
        ucP1 = (byte)10;
        ucP2 = (byte)0;
    }

    @Override
    public byte[] toBytes() {
        // aidVersion starts null and is passed to byte2HexStr as is, so set it before toBytes.
        map.put("FF69", StringUtil.byte2HexStr(aidVersion));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(setAidVersionListener != null) {
            setAidVersionListener.onSetAidVersionSucc();
        }
    }
}
