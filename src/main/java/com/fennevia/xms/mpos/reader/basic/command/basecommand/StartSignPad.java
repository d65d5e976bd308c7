/*
 * Starts signature capture. toBytes sends the timeout as two hex digits under FF06 and the
 * attribute code as hex under FF34. processResponseData passes the image bytes from tag FF35 to
 * the listener.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

public class StartSignPad extends BaseCommandCell {
	public Byte timeOut;//检测超时时间
	public byte[] attributeCode;//签名笔迹编码
	public BasicReaderListeners.GetSignImageListener getSignImageListener;//获取签名图片回调

    public StartSignPad() {
        super("FF11");

        ucP1 = (byte) 0x00;
        ucP2 = ucP1;
    }

    public byte[] toBytes() {
        map.put("FF06", String.format("%02X", timeOut));
        map.put("FF34", StringUtil.byte2HexStr(attributeCode));

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        TlvEntryWrapper dataEntry = (TlvEntryWrapper) parseRespDataToMap().get("FF35");

        // A response without FF35 still reports success, with a null image.
        byte[] sigImage = dataEntry != null ? dataEntry.getValue() : null;
        if (null != getSignImageListener) {
        	getSignImageListener.onGetSignImageSucc(sigImage);
        }
    }
}
