/*
 * Shows text on the reader screen with command FF05. toBytes packs row, column and GBK text into
 * tag FF13, the clear-screen flag into FF17 and the timeout into FF16, then frames them through
 * the base class. The listener is told of success whenever a reply is processed.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

import java.io.UnsupportedEncodingException;

/**
 * 屏幕显示多行字符
 */
public class DisplayTexts extends BaseCommandCell {

    public BasicReaderListeners.DisplayLinesListener displayLinesListener= null;

    /**
     * 显示行
     */
    public int row;
    /**
     * 显示列
     */
    public int col;
    /**
     * 显示内容
     */
    public String text;
    /**
     * 显示前是否清屏
     */
    public boolean isClearScreen;
    /**
     * 显示超时时间(s)
     */
    public int displayTimeout;

    public DisplayTexts()
    {
        super("FF05");
        this.ucP1=0x00;
        this.ucP2=0x00;
    }

    @Override
    public byte[] toBytes()
    {
        byte[] rawDataByteArr = null;
        try {
            // FF13 layout is one byte for row, one for column, then the GBK bytes; a row or column
            // above 255 is cut to its low byte.
            rawDataByteArr = new byte[2 + text.getBytes("gbk").length];
            rawDataByteArr[0] = (byte) row;
            rawDataByteArr[1] = (byte) col;
            // The copy length 1+n-1 is just n, the whole GBK text.
            System.arraycopy(text.getBytes("gbk"), 0, rawDataByteArr, 2, (1+text.getBytes("gbk").length-1));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        map.put("FF13",StringUtil.byte2HexStr( rawDataByteArr));
        // The flag is the single byte 01 to clear first, 00 otherwise.
        map.put("FF17",isClearScreen?"01":"00");
        // The byte cast keeps the low eight bits, so 200 → "c8" and 300 → "2c".
        map.put("FF16", String.format("%02x",  (byte) displayTimeout));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(displayLinesListener!=null)
        {
            displayLinesListener.onDisplayLinesSucc();
        }
    }
}
