/*
 * Carries the options that GetTrackData adds to a track request: a random byte array sent under
 * FF40 and a track key index sent under FF44. The boxed Byte fields let null mean unset.
 */
package com.fennevia.xms.mpos.reader.basic.command.cardcommand;

/**
 * 作用           用于传参到mPos来加密磁道
 */
public class MPosTrackParameter {

    private Byte manufacturerCode;
    private byte[] random;
    private Byte trackKeyIndex;

    public Byte getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(Byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public byte[] getRandom() {
        return random;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public Byte getTrackKeyIndex() {
        return trackKeyIndex;
    }

    public void setTrackKeyIndex(Byte trackKeyIndex) {
        this.trackKeyIndex = trackKeyIndex;
    }

}
