/*
 * Builds the FF10 command with P1 and P2 both 0, which adds no data fields of its own, and turns
 * the reply into three hex strings for a listener. processResponseData parses the reply into a tag
 * map, converts the DF30, DF31 and DF32 values, and passes all three on together.
 */
package com.fennevia.xms.mpos.reader.basic.command.m1cardcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;
import com.fennevia.xms.utils.tlvs.TlvEntryWrapper;

import java.util.Dictionary;

/**
 * 激活一张M1卡
 */
public class M1CardActive extends BaseCommandCell {

    public M1CardActive(){
        super("FF10");
        ucP1 = 0;
        ucP2=0;
    }

    /**
     * Optional; when it is null the reply is still parsed, but the results are dropped.
     */
    public BasicReaderListeners.ActiveM1CardListener activeM1Listener = null;

    @Override
    protected void processResponseData() {
        Dictionary<String, TlvEntryWrapper> respDataDic = this.parseRespDataToMap();
        // Each result starts empty, so a tag missing from the reply reaches the listener as an
        // empty string, never as null.
        String uid = "";
        String cardType = "";
        String atrInfo = "";
        TlvEntryWrapper uidEntry = respDataDic.get("DF30");
        if(uidEntry!=null)
        {
            uid = StringUtil.byte2HexStr(uidEntry.getValue());
        }
        TlvEntryWrapper cardTypeEntry = respDataDic.get("DF31");
        if(cardTypeEntry!=null)
        {
            cardType = StringUtil.byte2HexStr(cardTypeEntry.getValue());
        }
        TlvEntryWrapper atrInfoEntry = respDataDic.get("DF32");
        if(atrInfoEntry!=null)
        {
            atrInfo = StringUtil.byte2HexStr(atrInfoEntry.getValue());
        }

        if(this.activeM1Listener!=null)
        {
            this.activeM1Listener.onActiveM1CardSucc(uid,cardType,atrInfo);
        }
    }
}
