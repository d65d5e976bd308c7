package com.teltalor.het.adapter;

import android.content.Context;

import com.teltalor.het.control.CCommController;
import com.teltalor.het.setting.AudioCommParam;

/**
 * Calibration of the audio-jack link. The audio modem is not part of this build, so a
 * calibration never starts (startAdapt answers false).
 */
public class AudioCommAdapter extends CommAdapter {

    private ICommAdapterListener<AudioCommParam> listener;

    public AudioCommAdapter(CCommController controller, Context context) {
    }

    public void registerAdapterListener(ICommAdapterListener<AudioCommParam> listener) {
        this.listener = listener;
    }

    public boolean startAdapt() {
        return false;
    }

    public void stopAdapt() {
    }
}
