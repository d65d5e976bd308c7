package com.teltalor.het.api;

import java.util.ArrayList;

/**
 * A link frame (the layout of link.CommPackage):
 * STX | type | frame number (2, high first) | length (2, high first) | data | LRC | ETX,
 * the LRC being the XOR of type, number, length and data bytes.
 */
public class CommFrame {

    private byte stx;
    private byte frameType;
    private int frameNumber;
    private int frameLength;
    private ArrayList<Byte> frameData = new ArrayList<Byte>();
    private byte frameLRC;
    private byte etx;

    public void setSTX(byte stx) {
        this.stx = stx;
    }

    public void setFrameType(byte frameType) {
        this.frameType = frameType;
    }

    public byte getFrameType() {
        return frameType;
    }

    public void setFrameNumber(int frameNumber) {
        this.frameNumber = frameNumber;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public void setFrameData(ArrayList<Byte> frameData) {
        this.frameData = frameData;
    }

    public void setFrameLRC(byte frameLRC) {
        this.frameLRC = frameLRC;
    }

    public void setETX(byte etx) {
        this.etx = etx;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[frameLength + 8];
        b[0] = stx;
        b[1] = frameType;
        b[2] = (byte) (frameNumber >> 8);
        b[3] = (byte) frameNumber;
        b[4] = (byte) (frameLength >> 8);
        b[5] = (byte) frameLength;
        for (int i = 0; i < frameLength; i++) {
            b[6 + i] = frameData.get(i);
        }
        b[6 + frameLength] = frameLRC;
        b[7 + frameLength] = etx;
        return b;
    }
}
