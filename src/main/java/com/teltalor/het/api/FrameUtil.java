package com.teltalor.het.api;

/**
 * Packs outgoing frames. Each packed frame takes the current send frame number, and the number
 * then moves on by 8 (modulo 65536): the managers find the last data frame at number - 8 and
 * expect its ACK to carry that frame's number + 1.
 */
public class FrameUtil {

    private static final int FRAME_NUMBER_STEP = 8;

    private static int bulkSize;
    private static int sendFrameNumber;

    public static synchronized void init(int bulk, short frameNum, short reserved, byte version) {
        bulkSize = bulk;
        sendFrameNumber = frameNum & 0xffff;
    }

    public static synchronized int getSendFrameNumber() {
        return sendFrameNumber;
    }

    public static synchronized void setSendFrameNumber(short frameNum) {
        sendFrameNumber = frameNum & 0xffff;
    }

    public static synchronized CommFrame PackBluetoothFrame(CommData data) {
        CommFrame frame = fill(new CommFrame(), data, sendFrameNumber);
        sendFrameNumber = (sendFrameNumber + FRAME_NUMBER_STEP) & 0xffff;
        return frame;
    }

    /** Fills frame with data's type and payload under frameNumber, with its LRC, STX and ETX. */
    public static <F extends CommFrame> F fill(F frame, CommData data, int frameNumber) {
        int length = data.getData().size();
        byte lrc = (byte) (data.getType() ^ (frameNumber >> 8) ^ frameNumber ^ (length >> 8) ^ length);
        for (Byte b : data.getData()) {
            lrc ^= b;
        }
        frame.setSTX((byte) 0x02);
        frame.setFrameType(data.getType());
        frame.setFrameNumber(frameNumber);
        frame.setFrameLength(length);
        frame.setFrameData(data.getData());
        frame.setFrameLRC(lrc);
        frame.setETX((byte) 0x03);
        return frame;
    }
}
