package com.teltalor.het.adapter;

/**
 * Calibration of a channel's link parameters.
 */
public class CommAdapter {

    public interface ICommAdapterListener<T> {
        void onProgress(double percent);

        void onInformation(String information, T param);

        void onComplete(int result, T param);
    }
}
