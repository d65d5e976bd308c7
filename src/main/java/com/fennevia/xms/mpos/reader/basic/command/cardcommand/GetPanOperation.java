/*
 * Builds a request under command code FF8A with ucP1 5 and turns the reply into a masked account
 * number for a listener. toBytes adds tag FF1C with value 01 before the base class serializes the
 * map. processResponseData parses the reply TLVs, decodes tag FF03 as US-ASCII and passes the text
 * to getPANListener.
 */
package com.fennevia.xms.mpos.reader.basic.command.cardcommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Dictionary;

public class GetPanOperation extends BaseCommandCell {
    // 主帐号资料提取完毕回调的listener
    public BasicReaderListeners.GetPANListener getPANListener = null;

    public GetPanOperation() {
        super("FF8A");
        ucP1 = (byte)5;
        ucP2 = (byte)0;
    }

    @Override
    public byte[] toBytes() {
        map.put("FF1C", "01");
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> tlvEntries = parseRespDataToMap();
        // Stays null when FF03 is absent, so the listener is still called, but with null.
        String maskedPAN = null;
        TlvEntryWrapper wrapper = tlvEntries.get("FF03");
        if (wrapper != null) {
            byte[] panArray = wrapper.getValue();
            try {
                maskedPAN = new String(panArray, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (getPANListener != null) {
            getPANListener.onGetPANSucc(maskedPAN);
        }
    }

}
