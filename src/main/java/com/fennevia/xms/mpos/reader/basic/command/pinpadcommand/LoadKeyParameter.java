/*
 * Holds a master key index, a key ID and key bytes, the same three kinds of value that
 * LoadKeyOperation takes as separate fields. The index and the ID are boxed Bytes, so they may be
 * null.
 */
package com.fennevia.xms.mpos.reader.basic.command.pinpadcommand;

public class LoadKeyParameter {
    private Byte masterKeyIndex;
    private Byte keyID;
    private byte[] key;

    public Byte getMasterKeyIndex() {
        return masterKeyIndex;
    }

    public void setMasterKeyIndex(Byte masterKeyIndex) {
        this.masterKeyIndex = masterKeyIndex;
    }

    public Byte getKeyID() {
        return keyID;
    }

    public void setKeyID(Byte keyID) {
        this.keyID = keyID;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

}
