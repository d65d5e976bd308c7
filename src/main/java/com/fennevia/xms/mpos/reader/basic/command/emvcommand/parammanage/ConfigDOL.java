/*
 * Sends one DOL list of a chosen DOLType under command FF81 with ucP1 7, and reports success
 * through configDolListener without reading the reply.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

import java.util.List;

public class ConfigDOL extends BaseCommandCell {
    public List<String> dols;   //DOL列表
    public DOLType type;        //类型
    // 设置DOL成功监听
    public BasicReaderListeners.ConfigDolListener configDolListener = null;

    public ConfigDOL() {
        super("FF81");
        ucP1 = (byte)7;
        ucP2 = (byte)0;
    }

    @Override
    public byte[] toBytes() {
        // type must be set before toBytes; its byte becomes two hex digits, e.g. ONLINE_DOL gives
        // 01.
        map.put("FF55", String.format("%02x", type.value()));
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i  < dols.size(); i++) {
            sb.append(dols.get(i));
        }
        // FF56 is one count byte followed by the joined entries: ["9F02","9F03"] gives 02, then 9F
        // 02 9F 03. Only the low 8 bits of the count are kept, so 256 entries are sent as 00.
        byte[] temp = {(byte)(dols.size() & 0xFF)};
        byte[] temp2 = StringUtil.hexStr2Bytes(sb.toString());
        byte[] value = new byte[temp.length + temp2.length];
        System.arraycopy(temp, 0, value, 0, temp.length);
        System.arraycopy(temp2, 0, value, temp.length, temp2.length);
        map.put("FF56", StringUtil.byte2HexStr(value));

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(configDolListener != null) {
            configDolListener.onConfigDolSucc();
        }
    }
}
