/*
 * Sends a QR string to the reader as command FF8D with P1 01. toBytes puts the string's bytes as
 * hex under tag FF36 and the timeout under FF06, and any processed reply counts as success.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

/**
 * 生成二维码图片
 */
public class CreateQrcodeImg extends BaseCommandCell {

    public BasicReaderListeners.CreateQrCodeImageListener createQrCodeImageListener= null;

    /**
     * 超时时间
     */
    public  Byte timeOut;
    /**
     * 二维码字符串
     */
    public  String qrCode;

    
    /**
     * 默认构造
     */
    public  CreateQrcodeImg()
    {
        super("FF8D");
        this.ucP1=(byte)0x01;
        this.ucP2=(byte)0x00;
    }

    @Override
    public  byte[] toBytes()
    {
        // getBytes() uses the platform default charset, not mCharsetName.
        map.put("FF36",StringUtil.byte2HexStr( qrCode.getBytes()));
        // Two lowercase hex digits, e.g. timeOut 30 → "1e".
        map.put("FF06", String.format("%02x",  timeOut));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(createQrCodeImageListener!=null)
        {
            createQrCodeImageListener.onCreateQrCodeImageSucc();
        }
    }
}
