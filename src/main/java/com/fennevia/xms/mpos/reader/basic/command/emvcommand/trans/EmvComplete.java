/*
 * Builds the request for step 0x14 of reader command FF81 from the caller's online response data,
 * then turns the reader's reply into an MPosEMVCompleteResult. The caller must set
 * emvCompleteParam before toBytes runs, because each optional TLV is read from it. On reply, the
 * one-byte FF71 code sets the AC, and the optional FF56 value becomes the response DOL. The result
 * goes to eMVCompleteListener. Parse failures go to the inherited onErrorListener with code 65535.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class EmvComplete extends BaseCommandCell {
    public BasicReaderListeners.EMVCompleteListener eMVCompleteListener = null;

    /**
     * Must be non-null before toBytes, which reads its getters without a check.
     */
    public MPosPBOCOnlineData emvCompleteParam = null;

    public EmvComplete(){
        super("FF81");
        ucP1 = 0x14;
        ucP2 = 0x00;
    }

    @Override
    public byte[] toBytes() {
        // Each field is added only when non-null, as a hex string of its bytes under its tag,
        // before super.toBytes() produces the frame; for example bytes {0x30,0x30} under 8A become
        // "3030".
        if (emvCompleteParam.getAuthorizationCode() != null){
            map.put("89", StringUtil.byte2HexStr(emvCompleteParam.getAuthorizationCode()));
        }

        if (emvCompleteParam.getAuthorizationRespCode() != null){
            map.put("8A", StringUtil.byte2HexStr(emvCompleteParam.getAuthorizationRespCode()));
        }

        if (emvCompleteParam.getIssuerAuthentication() != null){
            map.put("91", StringUtil.byte2HexStr(emvCompleteParam.getIssuerAuthentication()));
        }

        if (emvCompleteParam.getScript71() != null){
            map.put("71", StringUtil.byte2HexStr(emvCompleteParam.getScript71()));
        }

        if (emvCompleteParam.getScript72() != null){
            map.put("72", StringUtil.byte2HexStr(emvCompleteParam.getScript72()));
        }

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        MPosEMVCompleteResult result = new MPosEMVCompleteResult();

        Dictionary<String,TlvEntryWrapper> dicTlv = parseRespDataToMap();

        TlvEntryWrapper tlvEntryWrapper = dicTlv.get("FF71");
        // FF71 must hold exactly one byte; a missing tag or a two-byte value both end in an error,
        // and no result is delivered.
        if (tlvEntryWrapper == null || tlvEntryWrapper.getValue() == null || tlvEntryWrapper.getValue().length != 1){
            //解析出错
            onErrorListener.onError(65535, "解析EMV处理结果失败");
            return;
        }

        // Any code other than 0 or 1, for example 0x05, is still delivered as a result, with
        // IC_TRADE_FAILED rather than an error.
        if (tlvEntryWrapper.getValue()[0] == 0){ //交易通过
            result.setAc(MPosEMVCompleteResult.AC.AC_APPROVE);
        }else if (tlvEntryWrapper.getValue()[0] == 0x01){//交易不通过
            result.setAc(MPosEMVCompleteResult.AC.AC_DENIAL);
        }else{
            result.setAc(MPosEMVCompleteResult.AC.IC_TRADE_FAILED);
        }

        tlvEntryWrapper = dicTlv.get("FF56");
        // Without FF56 the result is still delivered, with both DOL fields left null.
        if (tlvEntryWrapper == null || tlvEntryWrapper.getValue() == null){
            if (eMVCompleteListener != null){
                eMVCompleteListener.onEMVCompleteSucc(result);
            }
            return;
        }

        // The first byte of the FF56 value is dropped for responDOL, while responDOLWithTag keeps
        // all of it; a 5-byte value gives a 4-byte responDOL.
        byte[] responDOL = new byte[tlvEntryWrapper.getValue().length - 1];
        System.arraycopy(tlvEntryWrapper.getValue(), 1, responDOL, 0,tlvEntryWrapper.getValue().length - 1);
        result.setResponDOL(responDOL);
        result.setResponDOLWithTag(tlvEntryWrapper.getValue());

        if (eMVCompleteListener != null){
            eMVCompleteListener.onEMVCompleteSucc(result);
        }
    }
}
