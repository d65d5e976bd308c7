/*
 * Sends step 0x10 of command FF81 with the transaction parameters and collects the card data from
 * the reply into an MPosSelectApplicationResult. startEMVParameter must be set before toBytes, and
 * each of its non-null fields becomes one TLV. The reply must carry an FF71 whose first byte is
 * 0xa0. Every card field after that is optional, and a decoding failure just leaves that field
 * unset. The result goes to startEmvTradeListener only when one is set.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class EmvStart extends BaseCommandCell {
    public BasicReaderListeners.StartEmvTradeListener startEmvTradeListener = null;

    /**
     * Must be set before toBytes; its getters are read without a null check.
     */
    public MPosEMVStartParameter startEMVParameter = null;

    public EmvStart(){
        super("FF81");

        ucP1 = 0x10;
        ucP2 = 0x00;
    }

    @Override
    public byte[] toBytes() {
        //强制联机
        if (startEMVParameter.getForceOnline() != null){
            // The Boolean is null until set, which leaves FF49 out; otherwise true sends "01" and
            // false sends "00".
            map.put("FF49",startEMVParameter.getForceOnline() ? "01" : "00");
        }

        //交易类型
        if (startEMVParameter.getTransactionType() != null){
            // "%02X" formats the Byte as two uppercase hex digits, for example 9 becomes "09"; a
            // negative byte is shown unsigned, so -1 becomes "FF".
            map.put("9C",String.format("%02X",startEMVParameter.getTransactionType()));
        }
        //授权金额
        if (startEMVParameter.getAuthorizedAmount() != null){
            // Amount, date and time strings go into map exactly as given, with no format or length
            // check here.
            map.put("9F02",startEMVParameter.getAuthorizedAmount());
        }

        //其他金额
        if (startEMVParameter.getOtherAmount() != null){
            map.put("9F03", startEMVParameter.getOtherAmount());
        }
        //交易日期
        if (startEMVParameter.getDate() != null){
            map.put("9A",startEMVParameter.getDate());
        }

        //交易时间
        if (startEMVParameter.getTime() != null){
            map.put("9F21", startEMVParameter.getTime());
        }

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String,TlvEntryWrapper> dicTlv = parseRespDataToMap();

        MPosSelectApplicationResult selectResult = new MPosSelectApplicationResult();
        TlvEntryWrapper tlvEntryWrapper = dicTlv.get("FF71");
        // Only the first byte of FF71 is checked, so a longer value that starts with 0xa0 is
        // accepted, unlike the exact one-byte checks in the other steps.
        if (tlvEntryWrapper == null || tlvEntryWrapper.getValue() == null || tlvEntryWrapper.getValue().length == 0 || tlvEntryWrapper.getValue()[0] != (byte) 0xa0){
            onErrorListener.onError(65535,"EMV处理失败");
            return;
        }

        //取卡号
        tlvEntryWrapper = dicTlv.get("FF03");
        // Each optional field is decoded as GBK text, and any exception is swallowed, leaving that
        // field null in the result.
        if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
            try {
                String pan = new String(tlvEntryWrapper.getValue(),"gbk");
                selectResult.setPan(pan);
            } catch (Exception e) {
            }
        }

        //取2磁道
        tlvEntryWrapper = dicTlv.get("57");
        if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
            try {
                String track2 = new String(tlvEntryWrapper.getValue(),"gbk");
                selectResult.setTrack2(track2);
            } catch (Exception e) {
            }
        }

        //取2磁道密文
        tlvEntryWrapper = dicTlv.get("FF24");
        if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
            try {
                // FF24 is stored as decoded text, whereas EmvProcess stores the cipher as a hex
                // string of tag 57.
                String track2cipher = new String(tlvEntryWrapper.getValue(),"gbk");
                selectResult.setTracke2Cipher(track2cipher);
            } catch (Exception e) {
            }
        }

        //取姓名
        tlvEntryWrapper = dicTlv.get("5F20");
        if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
            try {
                String cardHolderName = new String(tlvEntryWrapper.getValue(),"gbk");
                selectResult.setCardHolderName(cardHolderName);
            } catch (Exception e) {
            }
        }

        //取有效期
        tlvEntryWrapper = dicTlv.get("5F24");
        if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
            try {
                String expireData = new String(tlvEntryWrapper.getValue(),"gbk");
                // The first four characters are kept; a shorter value throws, and the expiry date
                // stays null.
                selectResult.setExpireDate(expireData.substring(0,4));
            } catch (Exception e) {
            }
        }

        //取卡片序列号
        tlvEntryWrapper = dicTlv.get("5F34");
        if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
            try {
                String panSerial = new String(tlvEntryWrapper.getValue(),"gbk");
                // A missing 5F34 leaves panSerial null here; there is no "000" default as in
                // EmvProcess.
                selectResult.setPanSerial(panSerial);
            } catch (Exception e) {
            }
        }

        tlvEntryWrapper = dicTlv.get("FF40");
        if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
            try {
                String randomCode = StringUtil.byte2HexStr(tlvEntryWrapper.getValue());
                selectResult.setRandomCode(randomCode);
            } catch (Exception e) {
            }
        }

        // With no listener set, the parsed result is dropped.
        if (startEmvTradeListener != null){
            startEmvTradeListener.onStartEmvTradeSucc(selectResult);
        }
    }
}
