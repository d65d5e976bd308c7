package com.newland.mtype;

/** Stand-in for the Newland ME3x SDK (not served): the progress of a firmware update. */
public interface UpdateAppListener {
    void onDownloadStart(long fileSize);

    void onUpdateProgress(long percent, long currentSize);

    void onDownloadComplete();

    void onDownloadError(String message, Throwable throwable);
}
