package com.teltalor.het.control;

import android.content.Context;

import com.teltalor.het.setting.AudioCommParam;

/**
 * The audio-jack modem: frames sent and received over the headset's audio lines.
 */
public interface CCommController {

    interface ICommControllerListener {
        void onParameter(byte[] data);

        void onCancel(byte[] data);

        void onData(byte[] data);

        void onMessage(byte[] data);

        void onSend(byte type);

        void onShutdown(byte[] data);

        void onError(int code, String message);

        void onDevicePlugged();

        void onDeviceUnplugged();
    }

    int Open(AudioCommParam param, Context context, ICommControllerListener listener);

    int SendParameter();

    boolean isOpened();

    int SendData(byte[] data);

    void flushSending();

    int SendCancel();

    int SendShutDown();

    void Close();
}
