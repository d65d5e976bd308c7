/*
 * Pairs an int encryType with a byte array, both set once by the constructor and only read
 * afterwards; the array reference is stored and handed back as is.
 */
package com.syrevan.mpos.module;

public class InputPinEntEntity {
    private int encryType;
    private byte[] data;


    public InputPinEntEntity(int encryType, byte[] data) {
        this.encryType = encryType;
        this.data = data;
    }

    public int getEncryType() {
        return encryType;
    }

    public byte[] getData() {
        return data;
    }
}
