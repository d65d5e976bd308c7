/*
 * Lists the four DOL kinds that ConfigDOL can set, each with the one-byte code its toBytes writes
 * into tag FF55.
 */
package com.fennevia.xms.mpos.reader.basic.command.emvcommand.parammanage;

public enum DOLType {
    ONLINE_DOL((byte)0x01),                //联机DOL
    RESPONSE_DOL((byte)0x02),              //应答DOL
    CONTACTLESS_ONLINE_DOL((byte)0x03),    //非接联机DOL
    CONTACTLESS_RESPONSE_DOL((byte)0x04);  //非接应答DOL
    private byte value;

    DOLType(byte value) {
        this.value = value;
    }

    public byte value() {
        return this.value;
    }

}
