/*
 * Base for reader commands: a subclass sets CLA/INS, P1, P2 and tag values in map, and toBytes
 * turns them into one hex frame of CLA/INS, P1, P2, a two-byte data length, the data field and a
 * closing "00". For the reply, the caller stores it in respRawData and then calls
 * excuteParseRespData, which runs the subclass's processResponseData. Subclasses that read TLV
 * replies decode them with parseRespDataToMap.
 */
package com.fennevia.xms.mpos.reader.basic.command;

import android.util.Log;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.OnErrorListener;
import com.fennevia.xms.utils.ByteUtil;
import com.fennevia.xms.utils.tlvs.BerTlvParser;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseCommandCell {

    /**
     * 操作错误监听器
     */
    public OnErrorListener onErrorListener = null;

    /**
     * Key in map whose value, when getRawData meets it (compared ignoring case), becomes the whole
     * data field with no TLV wrapping.
     */
    public   static final String TAG_RAW_SEND_DATA = "RAW_SEND_DATA";

    protected String mCharsetName = "GBK";

    /**
     * 指令CLA INS
     */
    protected String claIns;

    /**
     * 指令参数P1
     */
    protected Byte ucP1;

    /**
     * 指令参数P2
     */
    protected Byte ucP2;

    /**
     * 通讯超时时间
     */
    public int communicationTimeOut;

    /**
     * 指令数据列表
     */
    protected HashMap<String,String> map;

    /**
     * 指定类型构造一个子命令单元
     * @param claIns
     */
    public BaseCommandCell(String claIns)
    {
        // P1 and P2 are not set here. Each subclass shown sets them in its constructor, except
        // EnterUpdateMode, whose own toBytes does not use them.
        this.claIns=claIns;
        this.communicationTimeOut=120;
        this.map=new HashMap<String,String>();
    }



	/**
     * 返回的有效数据
     */
    protected byte[] respRawData;
    public byte[] getRespRawData() {
        return respRawData;
    }
    public void setRespRawData(byte[] respRawData) {
        this.respRawData = respRawData;
    }

	/**
     * 返回的数据列表
     */
    protected Dictionary<String,TlvEntryWrapper> mapRespData;

    /**
     * 向指令发送数据
     * @return
     */
    public byte[] toBytes()
    {
        byte[] dataLen_bytes = new byte[2];
        String dataField = getRawData();
        // Lengths count bytes, which is the number of hex characters divided by two; e.g. a
        // 600-byte field gives 600/256=2 and 600%256=88, so "0258".
        dataLen_bytes[0] = (byte) (dataField.length()/2/256%256);
        dataLen_bytes[1] = (byte) (dataField.length()/2%256);
        String cmdRespInfo = claIns + String.format("%02x%02x", ucP1, ucP2) + ByteUtil.byteArrayToHexString(dataLen_bytes)
                + dataField + "00";

        byte[] rawSendDatas = ByteUtil.hexStringToByteArray(cmdRespInfo);
        return  rawSendDatas;
    }

    /**
     * 设置指令参数P1
     * @param p1
     */
    public void setP1(Byte p1)
    {
        this.ucP1=p1;
    }

    /**
     * 设置指令参数P2
     * @param p2
     */
    public void setP2(Byte p2)
    {
        this.ucP2=p2;
    }
    
    private String getRawData()
    {
        String dataField = "";
        // HashMap order is unspecified, so tags need not appear in the frame in the order they
        // were put.
        for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Returning here drops every TLV already built and all later entries, so a raw entry
            // is meant to be the only one in map.
            if(key.equalsIgnoreCase( TAG_RAW_SEND_DATA))
            {
                return value;
            }
            else {
                dataField += key;
                // BER length form: under 128 bytes one byte (20 → "14"), 128 to 254 bytes "81"
                // plus one byte (200 → "81C8"), and from 255 bytes "82" plus two bytes (300 →
                // "82012C", 255 → "8200FF").
                if (value.length() / 2 < 128) {
                    dataField += String.format("%02X", value.length() / 2);
                } else if (value.length() / 2 < 255) {
                    dataField += "81";
                    dataField += String.format("%02X", value.length() / 2);
                } else if (value.length() / 2 < 65535) {
                    dataField += "82";
                    dataField += String.format("%02X%02X", value.length() / 2 / 256 % 256, (value.length() / 2) % 256);

                }
                dataField += value;
            }
        }
        return dataField;
    }

    /**
     * 上位机用户自定义消息处理
     * @param data
     */
    public void processProgressMessage(String data)
    {
       
    }

    /**
     * 解析响应数据
     */
    public void excuteParseRespData()
    {
        // Subclasses that parse read respRawData, so it must be set before this is called.
        processResponseData();
    }
    /**
     * 处理响应报文数据
     */
    protected abstract void processResponseData();


    /**
     * Parses respRawData as BER-TLV into a tag-keyed dictionary, so respRawData must be set first.
     * The reply length is also logged.
     */
    protected Dictionary<String,TlvEntryWrapper> parseRespDataToMap()
    {
        BerTlvParser parser=new BerTlvParser();
        Log.e("data",String.valueOf(respRawData == null ? 0 : respRawData.length));
        Dictionary<String,TlvEntryWrapper> map=parser.parseArrayToDictionary(respRawData);
        return map;
    }
}
