/*
 * Sends a qPBOC trade start to the reader and decodes its TLV reply into a QpbocResultData.
 * toBytes copies each non-null field of mPosQPBOCStartTradeParameter into the inherited tag map,
 * then delegates to the base serializer. processResponseData parses the reply into a tag
 * dictionary, requires a known one-byte result code, fills the optional card fields and passes the
 * result to qpbocStartListener. A bad result code goes to the inherited onErrorListener instead.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class StartQpbocTrade extends BaseCommandCell {

    /**
     * Command code FF81, P1 0x20 and P2 0x00 are fixed here, so only the TLV body varies per
     * trade.
     */
    public StartQpbocTrade() {
        super("FF81");
        ucP1 = 0x20;
        ucP2 = 0x00;

    }

    /**
     * Must be set before toBytes, which reads it without a null check.
     */
    public MPosQPBOCStartTradeParameter mPosQPBOCStartTradeParameter = null;
    /**
     * Must be set before a valid reply is processed, because unlike the listeners of the other
     * commands it is called without a null check.
     */
    public BasicReaderListeners.QpbocStartListener qpbocStartListener = null;
    @Override
    public byte[] toBytes() {
        // Each parameter is optional: a null getter result leaves its tag out of the request
        // entirely.
        if (mPosQPBOCStartTradeParameter.getUserData() != null) {
            map.put("DF03", StringUtil.byte2HexStr(mPosQPBOCStartTradeParameter.getUserData()));
        }

        if (mPosQPBOCStartTradeParameter.getTradeType() != null) {
            // Formats the trade type as two uppercase hex digits, so 9 becomes "09" and 0x31
            // becomes "31".
            map.put("9C", String.format("%02X", mPosQPBOCStartTradeParameter.getTradeType()));
        }

        if (mPosQPBOCStartTradeParameter.getTradeAmount() != null) {
            map.put("9F02", mPosQPBOCStartTradeParameter.getTradeAmount());
        }

        if (mPosQPBOCStartTradeParameter.getOtherAmount() != null) {
            map.put("9F03", mPosQPBOCStartTradeParameter.getOtherAmount());
        }

        if (mPosQPBOCStartTradeParameter.getDate() != null) {
            map.put("9A", mPosQPBOCStartTradeParameter.getDate());
        }

        if (mPosQPBOCStartTradeParameter.getTime() != null) {
            map.put("9F21", mPosQPBOCStartTradeParameter.getTime());
        }

        if (mPosQPBOCStartTradeParameter.getPan() != null) {
            map.put("FF03", mPosQPBOCStartTradeParameter.getPan());
        }

        if (mPosQPBOCStartTradeParameter.getOnlineFlag() != null) {
            map.put("FF49", String.format("%02X", mPosQPBOCStartTradeParameter.getOnlineFlag()));
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> ret = parseRespDataToMap();

        TlvEntryWrapper offlineTradeRltWrapper = ret.get("FF71");
        TlvEntryWrapper qpbocDolWrapper = ret.get("FF56");
        TlvEntryWrapper panWrapper = ret.get("FF03");
        TlvEntryWrapper track2Wrapper = ret.get("57");
        TlvEntryWrapper track2EncWrapper = ret.get("FF24");
        TlvEntryWrapper panSerWrapper = ret.get("5F34");
        TlvEntryWrapper expDateWrapper = ret.get("5F24");

        // The result code must be exactly one byte. A missing tag, a null value or a value of any
        // other length, such as two bytes, reports error 65535 and returns before the success
        // listener is called.
        if (offlineTradeRltWrapper == null || offlineTradeRltWrapper.getValue() == null ||
                offlineTradeRltWrapper.getValue().length != 1) {
            onErrorListener.onError(65535, "解析Q交易应答码失败");
            return;
        }
        QpbocResultData QpbocData = new QpbocResultData();
        // Maps the code as 0x00 to OFFLINE_APPROVE, 0x01 to OFFLINE_REFUSE, 0x02 to TURN_ONLINE,
        // 0xFD to TURN_PAYOFF and 0xFF to FAILURE. The (byte) casts are needed because Java bytes
        // are signed, so 0xFF is compared as -1.
        if (offlineTradeRltWrapper.getValue()[0] ==  (byte) 0x00) {
            QpbocData.setOfflineTradeRlt(BasicReaderListeners.QpbocStartTrade.OFFLINE_APPROVE);
        } else if (offlineTradeRltWrapper.getValue()[0] == (byte) 0x01) {
            QpbocData.setOfflineTradeRlt(BasicReaderListeners.QpbocStartTrade.OFFLINE_REFUSE);
        } else if (offlineTradeRltWrapper.getValue()[0] == (byte) 0x02) {
            QpbocData.setOfflineTradeRlt(BasicReaderListeners.QpbocStartTrade.TURN_ONLINE);
        } else if (offlineTradeRltWrapper.getValue()[0] == (byte) 0xFD) {
            QpbocData.setOfflineTradeRlt(BasicReaderListeners.QpbocStartTrade.TURN_PAYOFF);
        } else if (offlineTradeRltWrapper.getValue()[0] == (byte) 0xFF) {
            QpbocData.setOfflineTradeRlt(BasicReaderListeners.QpbocStartTrade.FAILURE);
        } else {
            onErrorListener.onError(65535, "终端应答Q交易应答码错");
            return;
        }

        // This is the only field kept as hex; the later tags are turned into text with the
        // platform default charset.
        if (qpbocDolWrapper != null && qpbocDolWrapper.getValue() != null){
            QpbocData.setQpbocDol(StringUtil.byte2HexStr(qpbocDolWrapper.getValue()));
        }

        if(panWrapper != null && panWrapper.getValue() != null){
            QpbocData.setPan(new String (panWrapper.getValue()));
        }

        if(track2Wrapper != null && track2Wrapper.getValue() != null){
            QpbocData.setTrack2(new String (track2Wrapper.getValue()));
        }

        if(panSerWrapper != null && panSerWrapper.getValue() != null){
            QpbocData.setPanSer(  new String(panSerWrapper.getValue()));
        }

        if(expDateWrapper != null && expDateWrapper.getValue() != null){
            QpbocData.setExpDate(  new String(expDateWrapper.getValue()));
        }

        if(track2EncWrapper != null && track2EncWrapper.getValue() != null){
            QpbocData.setTrack2Enc( new String (track2EncWrapper.getValue()));
        }

        // The cardholder name is decoded as GBK. If decoding throws, the exception is printed and
        // the name stays empty.
        TlvEntryWrapper cardHolderNameWrapper = ret.get("5F20");
        if (cardHolderNameWrapper != null && cardHolderNameWrapper.getValue() != null) {
            try {
                QpbocData.setCardHolderName(new String (cardHolderNameWrapper.getValue(),"gbk"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when the result code was one of the five known values.
        qpbocStartListener.onQpbocStartSucc(QpbocData);

    }
}
