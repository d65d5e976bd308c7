/*
 * Reads stored terminal parameters with command FF00, P1 05, P2 01. toBytes sends a list of wanted
 * tags as a raw data field, and processResponseData decodes the matching tags of the BER-TLV reply
 * into an MPosTerminalInfo for the listener. Any exception during parsing is reported through
 * onErrorListener instead.
 */
package com.fennevia.xms.mpos.reader.basic.command.basecommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

/**
 * 获取终端参数信息
 */
public class GetTerminalParam extends BaseCommandCell {


    public BasicReaderListeners.GetTerminalInfoListener getTerminalInfoListener=null;

    public GetTerminalParam()
    {
        super("FF00");
        this.ucP1=0x05;
        this.ucP2=0x01;
    }

    @Override
    public byte[] toBytes()
    {
        // The key equals TAG_RAW_SEND_DATA, so this string goes out unchanged as the data field:
        // six two-byte tags make 12 bytes, giving length "000C".
        map.put("RAW_SEND_DATA","FF02FF51FF52FF53FF2DDF01");  
        return  super.toBytes();

    }

    @Override
    protected void processResponseData() {
        try
        {
            Dictionary<String,TlvEntryWrapper> terminalInfoMap=parseRespDataToMap();

            TlvEntryWrapper traceNoEntry = terminalInfoMap.get("FF02");
            TlvEntryWrapper mBatchNo=terminalInfoMap.get("FF2D");
            TlvEntryWrapper merchantNameEntry=terminalInfoMap.get("FF52");
            TlvEntryWrapper merchantNoEntry = terminalInfoMap.get("FF51");
            TlvEntryWrapper ksnEntry = terminalInfoMap.get("FF53");
            TlvEntryWrapper taximeterDataEntry = terminalInfoMap.get("DF01");

            // Tags absent from the reply leave empty strings and a null taximeterData.
            String traceNo_str = "";
            String batchNo="";
            String merchantName_str = "";
            String merchantNo_str = "";
            String ksn_str = "";
            byte[] taximeterData = null;

            if(traceNoEntry!=null) {
                traceNo_str = new String(traceNoEntry.getValue(),"US-ASCII");
            }

            if(mBatchNo!=null) {
                batchNo = new String(mBatchNo.getValue(),"US-ASCII");
            }

            if(merchantNameEntry!=null) {
                // The merchant name is decoded as GB2312; the other text tags are decoded as
                // ASCII.
                merchantName_str = new String(merchantNameEntry.getValue(),"GB2312");
            }

            if(merchantNoEntry!=null) {
                merchantNo_str = new String(merchantNoEntry.getValue(),"US-ASCII");
            }

            if(ksnEntry!=null) {
                // Here FF53 is read as ASCII text and becomes the terminal number, whereas
                // GetDeviceInfo hex-encodes the same tag.
                ksn_str = new String(ksnEntry.getValue(),"US-ASCII");
            }

            if(taximeterDataEntry!=null) {
                taximeterData = taximeterDataEntry.getValue();
            }

            if(taximeterDataEntry!=null) {
                taximeterData = taximeterDataEntry.getValue();
            }

            MPosTerminalInfo terminalInfo = new MPosTerminalInfo();
            terminalInfo.setBatchNo(batchNo);
            terminalInfo.setTraceNo(traceNo_str);
            terminalInfo.setMerchantNo(merchantNo_str);
            terminalInfo.setMerchantName(merchantName_str);
            terminalInfo.setTaximeterData(taximeterData);
            terminalInfo.setTerminalNo(ksn_str);
    
            if(getTerminalInfoListener != null){
                getTerminalInfoListener.onGetTerminalInfoSucc(terminalInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Error code 0xFFFF (65535), with a message saying the parameters could not be parsed.
            onErrorListener.onError(0xFFFF, "解析参数出错");
         
        }
    }
}
