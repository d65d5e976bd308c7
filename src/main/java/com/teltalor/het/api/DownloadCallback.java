package com.teltalor.het.api;

/**
 * Progress and result of a firmware download to the device.
 */
public interface DownloadCallback {

    void onDownloadProgress(int current, int total);

    void onDownloadComplete();

    void onDownloadError(int errorCode);
}
