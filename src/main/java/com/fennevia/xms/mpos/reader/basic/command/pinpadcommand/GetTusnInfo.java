/*
 * Builds the FF8E command, sending randomNum as FF03, and decodes the reply into an MPosTusnInfo
 * for the listener. The reply is parsed only when a listener is set. The support flag defaults to
 * false, and the two text fields are set only when their tags are present.
 */
package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

/**
 * 获取刷卡器带TUSN
 */
public class GetTusnInfo extends BaseCommandCell {
    public GetTusnInfo(){
        super("FF8E");
        ucP1 = 0;
        ucP2=0;
    }

    public String randomNum = "";
    public BasicReaderListeners.GetTusnInfoListener listener = null;

    @Override
    public byte[] toBytes() {
        // getBytes uses the platform default charset, so the bytes sent for non-ASCII characters
        // depend on the device's settings.
        map.put("FF03",StringUtil.byte2HexStr(randomNum.getBytes()));
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(this.listener!=null)
        {
            Dictionary<String,TlvEntryWrapper> outDataDic = parseRespDataToMap();
            MPosTusnInfo tPosTusnInfo = new MPosTusnInfo();
            tPosTusnInfo.setSupportTusn(false);
            TlvEntryWrapper supportEntry = outDataDic.get("FF3A");
            if(supportEntry !=null)
            {
                byte[] data = supportEntry.getValue();// 获取的data
                // Only a first byte of exactly 0x01 marks support; any other value keeps the false
                // default.
                if(data[0]==0x01)
                {
                    tPosTusnInfo.setSupportTusn(true);
                }
            }
            TlvEntryWrapper tsunEntry = outDataDic.get("FF3B");
            if(tsunEntry!= null)
            {
                // The text fields are built from the raw bytes with the platform default charset,
                // not from hex.
                String tusn = new String(tsunEntry.getValue());
                tPosTusnInfo.setTusn(tusn);
            }
            TlvEntryWrapper tusnEncEntry = outDataDic.get("FF3C");
            if(tusnEncEntry!=null)
            {
                String tusnEnc = new String(tusnEncEntry.getValue());
                tPosTusnInfo.setTusnEnc(tusnEnc);
            }

            this.listener.onGetTusnInfoSucc(tPosTusnInfo);
        }
    }
}
