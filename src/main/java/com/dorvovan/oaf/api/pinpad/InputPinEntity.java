package com.dorvovan.oaf.api.pinpad;

public class InputPinEntity {

    /** The PIN block. */
    private final byte[] data;

    public InputPinEntity(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
