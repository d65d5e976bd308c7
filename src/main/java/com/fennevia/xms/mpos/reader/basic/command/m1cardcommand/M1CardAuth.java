/*
 * Builds the FF10 command with P1 1, copying the key, the sector number and the key choice from
 * authModel into the data fields when the packet is serialised. A reply only triggers the success
 * callback; no values are read from it.
 */
package com.fennevia.xms.mpos.reader.basic.command.m1cardcommand;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

/**
 * 校验M1卡密钥
 */
public class M1CardAuth extends BaseCommandCell {

    public M1CardAuth(){
        super("FF10");
        ucP1 = 1;
        ucP2=0;
    }

    public BasicReaderListeners.AuthM1CardListener authM1CardListener = null;
    public M1CardAuthModel authModel = null;

    @Override
    public byte[] toBytes() {
        // authModel must be set before toBytes; the sector is written in lowercase hex, so sector
        // 10 becomes "0a".
        map.put("DF34",authModel.getCardCrypt());
        map.put("DF35",String.format("%02x",authModel.getSectorNo()));

        // Every type other than CRYPT_A is sent as 01.
        if(authModel.getCyptType().compareTo(BasicReaderListeners.CryptType.CRYPT_A)==0)
        {
            map.put("DF36","00");
        }
        else
        {
            map.put("DF36","01");
        }

        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(this.authM1CardListener!=null)
        {
            this.authM1CardListener.onAuthM1CardSucc();
        }
    }
}
