/*
 * Builds the request for step 0x13 of command FF81 from the cardholder verification outcome, and
 * maps the reader's reply to an MPosEMVContinueTradeResult. toBytes needs
 * mPosCardHolderValidResult to be set, and it sends only the step as tag FF6F. On reply, FF71
 * picks APPROVE, DENIAL or ONLINE_REQUEST, and FF56, if present, becomes the DOL. The result goes
 * to emvContinueTradeListener.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

public class EmvContinue extends BaseCommandCell {

    /**
     * Must be set before toBytes; only its step is sent.
     */
    public MPosCardHolderValidResult mPosCardHolderValidResult = null;

    public BasicReaderListeners.EMVContinueTradeListener emvContinueTradeListener = null;

    public EmvContinue(){
        super("FF81");
        ucP1 = 0x13;
        ucP2 = 0x00;
    }


    @Override
    public byte[] toBytes() {
        if (mPosCardHolderValidResult.getStep() != null){
            // "%02x" gives two lowercase hex digits, so COMPLETE (1) is sent as "01"; a null step
            // sends no FF6F.
            map.put("FF6F",String.format("%02x" ,mPosCardHolderValidResult.getStep().value()));
        }
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        MPosEMVContinueTradeResult mPosEMVContinueTradeResult = new MPosEMVContinueTradeResult();
        Dictionary<String,TlvEntryWrapper> dicTlv = parseRespDataToMap();

        TlvEntryWrapper tlvEntryWrapper = dicTlv.get("FF71");
        // FF71 must be present and exactly one byte long.
        if (tlvEntryWrapper == null || tlvEntryWrapper.getValue() == null || tlvEntryWrapper.getValue().length != 1){
            onErrorListener.onError(65535, "解析EMV结果码失败");
            return;
        }

        // Unlike EmvComplete, any code other than 0, 1 or 2 ends in an error, and no result is
        // delivered.
        if (tlvEntryWrapper.getValue()[0] == 0x00){
            mPosEMVContinueTradeResult.setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE);
        }else if (tlvEntryWrapper.getValue()[0] == 0x01){
            mPosEMVContinueTradeResult.setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL);
        }else if (tlvEntryWrapper.getValue()[0] == 0x02){
            mPosEMVContinueTradeResult.setOption(MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST);
        }else
        {
            onErrorListener.onError(65535,"EMV处理失败");
            return;
        }

        tlvEntryWrapper = dicTlv.get("FF56");
        // An absent or empty FF56 delivers the result with both DOL fields null; the empty check
        // keeps the copy below from sizing an array at -1.
        if (tlvEntryWrapper == null || tlvEntryWrapper.getValue() == null || tlvEntryWrapper.getValue().length == 0){
            emvContinueTradeListener.onEMVContinueTradeSucc(mPosEMVContinueTradeResult);
            return;
        }

        // The leading byte is dropped for dol and kept in dolWithTag; a 3-byte value yields a
        // 2-byte dol.
        byte[] responDOL = new byte[tlvEntryWrapper.getValue().length - 1];
        System.arraycopy(tlvEntryWrapper.getValue(), 1, responDOL, 0,tlvEntryWrapper.getValue().length - 1);
        mPosEMVContinueTradeResult.setDolWithTag(tlvEntryWrapper.getValue());
        mPosEMVContinueTradeResult.setDol(responDOL);

        emvContinueTradeListener.onEMVContinueTradeSucc(mPosEMVContinueTradeResult);
    }
}
