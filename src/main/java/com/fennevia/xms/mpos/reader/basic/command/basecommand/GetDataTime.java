/*
 * Reads the reader's date and time with command FF00, P1 03 and an empty data field, and hands the
 * whole reply, decoded as GBK text, to the listener.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

import java.io.UnsupportedEncodingException;

/**
 * 获取刷卡器时间
 */
public class GetDataTime extends BaseCommandCell {


    public BasicReaderListeners.GetDateTimeListener onGetDateTimeListener = null;

    /**
     * 构造一个空对象
     */
    public  GetDataTime()
    {
        super("FF00");
        this.ucP1=0x03;
        this.ucP2=0x00;
    }

    @Override
    protected void processResponseData() {
        if(onGetDateTimeListener != null){
            try {
                // The reply is not TLV-parsed: all of respRawData becomes the string, and a null
                // respRawData makes this String constructor throw NullPointerException.
                String datatime = new String(respRawData,"gbk");
                onGetDateTimeListener.onGetDateTimeSucc(datatime);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
    }      
}
