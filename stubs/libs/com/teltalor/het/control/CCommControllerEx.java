package com.teltalor.het.control;

import android.content.Context;

import com.teltalor.het.setting.AudioCommParam;

/**
 * Stand-in for the audio-jack modem (its AudioRecord/AudioTrack code is not in the tree): no
 * reader is ever reached through the headset, so Open fails (-1) and nothing is sent.
 */
public class CCommControllerEx implements CCommController {

    @Override
    public int Open(AudioCommParam param, Context context, ICommControllerListener listener) {
        return -1;
    }

    @Override
    public int SendParameter() {
        return -1;
    }

    @Override
    public boolean isOpened() {
        return false;
    }

    @Override
    public int SendData(byte[] data) {
        return -1;
    }

    @Override
    public void flushSending() {
    }

    @Override
    public int SendCancel() {
        return -1;
    }

    @Override
    public int SendShutDown() {
        return -1;
    }

    @Override
    public void Close() {
    }
}
