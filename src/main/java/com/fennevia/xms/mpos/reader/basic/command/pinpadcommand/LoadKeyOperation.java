/*
 * Builds the FF8A command with P1 1 that loads a key. toBytes picks P2 from keyType and sends the
 * two key IDs followed by the key bytes as one RAW_SEND_DATA hex string. The reply only fires the
 * success callback.
 */
package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;
import com.fennevia.xms.mpos.reader.basic.command.BaseCommandCell;

public class LoadKeyOperation extends BaseCommandCell {

    public LoadKeyOperation(){
        super("FF8A");
        ucP1=1;
    }

    public BasicReaderListeners.LoadKeyListener loadKeyListener = null;
    public Byte masterKeyID;
    public Byte workKeyID;
    public byte[] keyData;
    public BasicReaderListeners.KeyType keyType;

    @Override
    public byte[] toBytes() {
        // A keyType that matches none of these branches, including null, leaves ucP2 at its
        // previous value, because the constructor never sets it.
        if(keyType == BasicReaderListeners.KeyType.MAC_KEY)
            this.ucP2= 3;
        else if(keyType == BasicReaderListeners.KeyType.TDK_KEY)
            this.ucP2= 1;
        else if(keyType == BasicReaderListeners.KeyType.PIN_KEY)
            this.ucP2= 2;
        else if(keyType == BasicReaderListeners.KeyType.MASTER_KEY)
            this.ucP2= -17;
        else if(keyType == BasicReaderListeners.KeyType.Session_KEY)
            this.ucP2=4;

        // masterKeyID, workKeyID and keyData must all be non-null. A 16-byte key yields an 18-byte
        // array laid out as master ID, work ID, then the key.
        byte[] LoadKeyRawData = new byte[2+this.keyData.length];
        LoadKeyRawData[0] = this.masterKeyID;
        LoadKeyRawData[1] = this.workKeyID;
        System.arraycopy(this.keyData,0,LoadKeyRawData,2,keyData.length);
        String sRawSendData = StringUtil.byte2HexStr(LoadKeyRawData);
        map.put("RAW_SEND_DATA",sRawSendData);
        return super.toBytes();
    }

    @Override
    protected void processResponseData() {
        if(this.loadKeyListener!=null)
        {
            this.loadKeyListener.onLoadKeySucc();
        }
    }
}
