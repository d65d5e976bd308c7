/*
 * Sends pubKeyVersion as hex under tag FF6A with command FF81 and ucP1 11, then calls
 * onSetPubKeyVersionSucc when the reply is processed, without reading its content.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class SetPukVersion extends BaseCommandCell {
    // 公钥版本号
    public byte[] pubKeyVersion = null;
    // 设置公钥版本号监听
    public BasicReaderListeners.SetPubKeyVersionListener setPubKeyVersionListener = null;

    public SetPukVersion() {
        super("FF81");
        ucP1 = (byte)11;
        ucP2 = (byte)0;
    }

    @Override
    public byte[] toBytes() {
        // pubKeyVersion starts null and is passed to byte2HexStr as is, so set it before toBytes.
        map.put("FF6A", StringUtil.byte2HexStr(pubKeyVersion));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(setPubKeyVersionListener != null) {
            setPubKeyVersionListener.onSetPubKeyVersionSucc();
        }
    }
}
