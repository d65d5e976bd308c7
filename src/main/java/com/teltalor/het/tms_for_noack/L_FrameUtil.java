package com.teltalor.het.tms_for_noack;

import com.teltalor.het.api.FrameUtil;

/**
 * api.FrameUtil for the download library, with the download's own send frame number: each
 * packed frame takes it, and it then moves on by 8 (modulo 65536).
 */
public class L_FrameUtil {

    private static int sendFrameNumber;

    public static synchronized void init(int bulkSize, short frameNum, short reserved, byte version) {
        sendFrameNumber = frameNum & 0xffff;
    }

    public static synchronized int getSendFrameNumber() {
        return sendFrameNumber;
    }

    public static synchronized void setSendFrameNumber(short frameNum) {
        sendFrameNumber = frameNum & 0xffff;
    }

    public static synchronized L_CommFrame PackBluetoothFrame(L_CommData data) {
        L_CommFrame frame = FrameUtil.fill(new L_CommFrame(), data, sendFrameNumber);
        sendFrameNumber = (sendFrameNumber + 8) & 0xffff;
        return frame;
    }
}
