/*
 * Sends step 0x12 of command FF81 with caller-supplied TLVs and decodes the card data in the reply
 * into an MPosEMVProcessResult. Only an FF71 code of 0xa0 leads on to decoding. After that, FF6C
 * picks the cardholder verification method and FF03 must give the card number. Track 2, name,
 * expiry, card serial and FF40 are optional. The first failure in a required or decoded field
 * reports error 65535 and stops, so the listener never sees a partly filled result.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Dictionary;
import java.util.List;

public class EmvProcess extends BaseCommandCell {
    public BasicReaderListeners.EMVProcessListener eMVProcessListener = null;

    /**
     * Entries are sent in list order; a later entry with the same tag replaces an earlier one in
     * map.
     */
    public List<TlvEntryWrapper> tlvDataList = null;

    public EmvProcess(){
        super("FF81");
        ucP1 = 0x12;
        ucP2 = 0x00;
    }

    @Override
    public byte[] toBytes() {
        // Each of the caller's TLV entries goes out as its tag and value. A null list sends no
        // data.
        if (tlvDataList != null){
            for (TlvEntryWrapper tlv : tlvDataList){
                map.put(StringUtil.byte2HexStr(tlv.getTag()), StringUtil.byte2HexStr(tlv.getValue()));
            }
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        MPosEMVProcessResult result = new MPosEMVProcessResult();

        Dictionary<String,TlvEntryWrapper> dicTlv = parseRespDataToMap();

        TlvEntryWrapper tlvEntryWrapper = dicTlv.get("FF71");
        // FF71 must be exactly one byte.
        if (tlvEntryWrapper == null || tlvEntryWrapper.getValue() == null || tlvEntryWrapper.getValue().length != 1){
            onErrorListener.onError(65535, "解析EMV结果数据错");
            return;
        }

        // Only 0xa0 counts as passed; every other code goes to the final else branch as an error.
        if (tlvEntryWrapper.getValue()[0] == (byte) 0xa0){//通过
            //持卡人验证
            tlvEntryWrapper = dicTlv.get("FF6C");
            MPosEMVProcessResult.CardHolderAuthentication cardHolderAuthentication = null;
            // A missing FF6C, or one not exactly one byte long, is taken as ONLINE_PIN_AUTH rather
            // than an error.
            if (tlvEntryWrapper == null || tlvEntryWrapper.getValue() == null || tlvEntryWrapper.getValue().length != 1){
                cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
            }else{
                if (tlvEntryWrapper.getValue()[0] == 0x00){
                    cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.WITHOUT_ONLINE_PIN;
                }else if (tlvEntryWrapper.getValue()[0] == 0x01){
                    cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH;
                }else if (tlvEntryWrapper.getValue()[0] == 0x02){
                    cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.OFFLINE_PIN_AUTH;
                }else if (tlvEntryWrapper.getValue()[0] == 0x05){
                    cardHolderAuthentication = MPosEMVProcessResult.CardHolderAuthentication.CREDENTIAL_AUTH;
                }else {
                    onErrorListener.onError(65535, "持卡人验证方法错");
                    return;
                }
            }
            result.setAuthentication(cardHolderAuthentication);

            tlvEntryWrapper = dicTlv.get("FF03");
            // The card number is required here, unlike in EmvStart, where a missing FF03 is
            // skipped.
            if (tlvEntryWrapper == null || tlvEntryWrapper.getValue() == null){
                onErrorListener.onError(65535, "未找到卡号");
                return;
            }

            String pan = null;
            try {
                // US-ASCII is a charset every Java platform must support, so this catch should not
                // run in practice.
                pan = new String(tlvEntryWrapper.getValue(), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                onErrorListener.onError(65535, "解析卡号出错");
                return;
            }
            result.setPan(pan);

            //2磁道
            tlvEntryWrapper = dicTlv.get("57");
            // Track 2 is optional; when present, the same bytes are stored twice, as text and as a
            // hex string.
            if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
                try {
                    // The hex form keeps every byte; for example {0xD2,0x51} becomes "D251", while
                    // the text form decodes them as GBK.
                    String track2cipher = StringUtil.byte2HexStr(tlvEntryWrapper.getValue());
                    String track2 = new String(tlvEntryWrapper.getValue(),"gbk");
                    result.setTrack2(track2);
                    result.setTracke2Cipher(track2cipher);
                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorListener.onError(65535, "解析2磁道等效数据错");
                    return;
                }
            }

            //持卡人姓名
            tlvEntryWrapper = dicTlv.get("5F20");
            if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
                try {
                    String cardHolderName = new String(tlvEntryWrapper.getValue(),"gbk");
                    result.setCardHolderName(cardHolderName);
                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorListener.onError(65535, "解析持卡人姓名出错");
                    return;
                }
            }

            //取有效期
            tlvEntryWrapper = dicTlv.get("5F24");
            if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
                try {
                    String expireData = new String(tlvEntryWrapper.getValue(),"gbk");
                    // Keeps the first four characters, so "251231" becomes "2512"; a value shorter
                    // than four characters throws inside the try and is reported as an expiry
                    // error.
                    result.setExpireData(expireData.substring(0,4));
                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorListener.onError(65535, "解析有效期出错");
                    return;
                }
            }

            //取卡片序列号
            tlvEntryWrapper = dicTlv.get("5F34");
            if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
                try {
                    String panSerial = new String(tlvEntryWrapper.getValue(),"gbk");
                    result.setPanSerial(panSerial);
                } catch (Exception e) {
                    e.printStackTrace();
                    onErrorListener.onError(65535, "解析卡片序列号出错");
                    return;
                }
            }else {
                // When 5F34 is absent the serial defaults to "000", where EmvStart leaves it null.
                result.setPanSerial("000");
            }

            tlvEntryWrapper = dicTlv.get("FF40");
            if (tlvEntryWrapper != null && tlvEntryWrapper.getValue() != null){
                try {
                    // FF40 is optional, and any failure here is ignored, leaving randomCode null.
                    String randomCode = StringUtil.byte2HexStr(tlvEntryWrapper.getValue());
                    result.setRandomCode(randomCode);
                } catch (Exception e) {
                }
            }

            eMVProcessListener.onEMVProcessSucc(result);
        }else {
            // Reached for any FF71 code other than 0xa0.
            onErrorListener.onError(65535,"EMV处理失败");
        }
    }
}
