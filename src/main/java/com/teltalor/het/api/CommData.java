package com.teltalor.het.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame's content: its type ('D' data, 'A' ACK, 'N' NAK, 'M' message, 'P' parameter,
 * 'C' cancel, 'S' shutdown), its payload (none for ACK/NAK/C/S) and its frame number.
 */
public class CommData {

    private final byte type;
    private final ArrayList<Byte> data;
    private int frameNum;

    public CommData(byte type, List<Byte> data) {
        this.type = type;
        this.data = data == null ? new ArrayList<Byte>() : new ArrayList<Byte>(data);
    }

    public byte getType() {
        return type;
    }

    public ArrayList<Byte> getData() {
        return data;
    }

    public int getFrameNum() {
        return frameNum;
    }

    public void setFrameNum(int frameNum) {
        this.frameNum = frameNum;
    }
}
