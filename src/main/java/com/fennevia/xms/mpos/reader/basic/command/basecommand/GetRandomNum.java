/*
 * Requests a random value with command FF8A, P1 08. An optional input is sent under tag FF40, and
 * the reply's FF40 value is passed to the listener as a hex string.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

/**
 * 获取随机数
 */
public class GetRandomNum extends BaseCommandCell {

    public BasicReaderListeners.GetRandomCodeListener getRandomCodeListener= null;

    /**
     * 随机数输入参数
     */
    public byte[] inputParam=null;

    public   GetRandomNum()
    {
        super("FF8A");
        this.ucP1=0x08;
        this.ucP2=0x00;
    }

    @Override
    public byte[] toBytes()
    {
        // A null or empty inputParam puts no FF40 entry into the request.
        if(inputParam != null)
        {
            if(inputParam.length>0)
            {
                map.put("FF40",StringUtil.byte2HexStr( inputParam));
            }
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String,TlvEntryWrapper> deviceInfoMap=parseRespDataToMap();
        String randomCode = null;
        TlvEntryWrapper mEntry=deviceInfoMap.get("FF40");
        // Without an FF40 tag in the reply the listener receives null.
        if(mEntry!=null) {
            randomCode=StringUtil.byte2HexStr(mEntry.getValue());
        }

        if(getRandomCodeListener!=null)
        {
            getRandomCodeListener.onGetRandomCodeSucc(randomCode);
        }
    }
}
